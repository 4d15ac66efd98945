/*
 * Casts each value emitted by a flow to Tag2 and saves its value as Lines on the current base
 * capture of the controller's project environment. It then adds the PROJECTS menu listeners and,
 * when the controller is active, sets its 3D mode from the capture. Without a base capture it
 * shows a silent crash report naming the environment type. Errors go to onError if set, and
 * onFinally runs after every emit.
 */
package app.dorraren

import app.controller2.AppImplementation
import app.crash.report.CrashReport
import app.core.lib.data.common.geometry.Lines
import app.data.cached.DataLayerManager
import d.a.a.b.g.geometry.Tag2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Saves the collected lines for the current capture.
 */
class CapturedLinesSaver(
    private val onFinally: (() -> Unit)?,
    private val onError: ((Throwable) -> Unit)?,
    private val coroutine: LinesCollectStep
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            try {
                // A value that is not a Tag2 throws ClassCastException here, which the inner catch
                // passes to onError, or drops if onError is null.
                val captures = value as Tag2
                val current = coroutine.controller.state.currentState.project.environment().currentBaseCapture()
                if (current != null) {
                    DataLayerManager.instance!!.getEnvironments().saveLines(current, Lines(captures.value))

                    coroutine.app.addListeners(AppImplementation.MenuSection.PROJECTS)

                    // When 3D is active, switch to the mode associated with the capture.
                    if (coroutine.controller.active) {
                        coroutine.controller.setMode3d(current.associated3dMode())
                    }
                } else {
                    val handler = coroutine.app
                    val e = IllegalStateException(
                        "Cannot save the lines for this environment type : " +
                            coroutine.controller.state.currentState.project.environment().type().name
                    )

                    val silent = CrashReport(CrashReport.ReportType.SILENT, e)
                    handler.showError(silent.report)
                }
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        } finally {
            onFinally?.invoke()
        }
    }
}
