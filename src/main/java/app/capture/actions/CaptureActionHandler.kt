/*
 * Routes line editor inputs by Action ordinal. The quarantine input opens the line editor on the
 * current capture's photo. The clear and validate inputs queue their line editor commands with no
 * callbacks. Commands are queued only while a model instance exists.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.LineEditorClearCommand
import app.command.action.LineEditorValidateCommand
import app.controller2.AppController
import app.crash.report.CrashReport
import app.dorraren.ConfiguratorController
import app.view.ActionListener.Action
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/** Handles the line editor inputs while a capture is being edited. */
class CaptureActionHandler : WhitePageTool() {
    fun handleInput(input: Action): Boolean {
        // Inputs are matched by ordinal, so the constants below depend on Action's declaration
        // order; an ordinal that matches none of them does nothing, and true is still returned.
        when (input.ordinal) {
            QUARANTINE_INDEX -> withController(LineEditorAction)
            CLEAR_INDEX -> {
                if (ModelUtils.hasInstance()) {
                    val factory = CommandFactory.instance
                    val command = LineEditorClearCommand(factory.project)
                    command.onDone = null
                    command.onFail = null
                    factory.addCommand(command)
                }
            }
            VALIDATE_INDEX -> sendCaptureEvent()
        }

        return true
    }

    fun sendCaptureEvent() {
        if (ModelUtils.hasInstance()) {
            val factory = CommandFactory.instance
            val command = LineEditorValidateCommand(factory.project)
            command.onDone = null
            command.onFail = null
            factory.addCommand(command)
        }
    }

    /**
     * Does nothing without a current capture. A capture with no photo is reported as a silent
     * error and the editor is not opened.
     */
    object LineEditorAction : (ConfiguratorController) -> Unit {
        override fun invoke(controller: ConfiguratorController) {
            val capture: BaseCapture? = controller.sceneController.currentState
                .project.environment().currentBaseCapture()
            if (capture != null) {
                if (capture.photoToDisplay() != null) {
                    // The mode must be set first, because ShowLinePhotoAction returns at once
                    // unless the mode is already LINE_EDITOR.
                    controller.setMode3d(Mode3d.LINE_EDITOR)
                    // the line editor shows the capture's photo and its lines
                    ShowLinePhotoAction(controller)
                } else {
                    AppController.getAppImplementation().showError(
                        CrashReport.ErrorReport(
                            CrashReport.ReportType.SILENT,
                            NullPointerException("Capture photo is null")
                        )
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Ordinal values of Action compared in handleInput; reordering that enum changes which
         * input each constant catches.
         */
        const val QUARANTINE_INDEX = 25
        const val CLEAR_INDEX = 26
        const val VALIDATE_INDEX = 27
    }
}
