/*
 * Collects name pairs from a flow and stores each pair as the mask of the scene's current base
 * capture. For each pair it saves the mask through the environments layer, calls addListeners for
 * the projects section and, while the configurator is active outside the capture's own 3D mode,
 * loads the pair's file as a pixmap for ModelUtils.requestPixmap. Errors go to onError, and
 * onComplete runs after every pair.
 */
package app.dorraren

import app.controller2.AppImplementation
import app.crash.report.CrashReport
import app.crash.report.ReportHandler
import app.data.cached.DataLayerManager
import d.a.a.b.g.geometry.NamePair
import app.command.ModelUtils
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import kotlinx.coroutines.flow.FlowCollector

class CapturedMaskSaver(
    private val onComplete: (() -> Unit)?,
    private val onError: ((t: Throwable) -> Unit)?,
    private val controller: ConfiguratorController,
    private val app: AppImplementation,
    private val reportHandler: ReportHandler
) : FlowCollector<NamePair> {

    /**
     * Called once per value the flow emits, so onComplete runs once per value, not once per flow.
     */
    override suspend fun emit(value: NamePair) {
        try {
            val scene = controller.sceneController
            // The capture is read once here; the null branch reads the environment again to name
            // its type.
            val capture = scene.currentState.project.environment().currentBaseCapture()

            // Only a current base capture can take a mask; without one a silent report names the
            // environment type and nothing is saved.
            if (capture != null) {
                // Fails with a null pointer exception if the manager instance is unset; the catch
                // below passes it to onError.
                DataLayerManager.instance!!.getEnvironments().saveMask(capture, value)
                // Runs only after saveMask returns; if saveMask throws, the catch skips this call
                // and the pixmap step.
                app.addListeners(AppImplementation.MenuSection.PROJECTS)
                // The pixmap is only requested while the controller is active and the capture's 3D
                // mode is not already active.
                if (controller.active) {
                    val mode3d = capture.associated3dMode()
                    if (!controller.isMode3dActive(mode3d)) {
                        // With a null or empty mask string no file is read and requestPixmap gets
                        // null.
                        val pixmap = if (!value.second.isNullOrEmpty()) {
                            // Reads the image from the path in first; a missing or unreadable file
                            // throws here, and the outer catch passes the error to onError.
                            Pixmap(FileHandle(value.first))
                        } else {
                            null
                        }
                        ModelUtils.requestPixmap(null, object : ModelUtils.ErrorCallback {
                            override fun onError(e: Exception) {
                                // Pixmap request failures are reported silently through the report
                                // handler and never reach onError.
                                val report = CrashReport(CrashReport.ReportType.SILENT, e, null)
                                reportHandler.showError(report.report)
                            }
                        }, pixmap)
                    }
                }
            } else {
                val type = controller.sceneController.currentState.project
                    .environment().type().name
                // The exception is wrapped in a silent report and shown, never thrown, so onError
                // is not called on this path.
                val exception = IllegalStateException("Cannot save the mask for this environment type : $type")
                val report = CrashReport(CrashReport.ReportType.SILENT, exception, null)

                reportHandler.showError(report.report)
            }
        } catch (t: Throwable) {
            // Also catches failures of the report handler; onError is optional, and when it is
            // null the error is dropped.
            onError?.invoke(t)
        } finally {
            // Runs after success, the missing capture path and caught errors alike.
            onComplete?.invoke()
        }
    }
}
