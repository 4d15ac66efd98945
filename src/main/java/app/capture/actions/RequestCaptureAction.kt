/*
 * Starts a user capture when none is in progress. It marks the flow as waiting, opens the capture
 * dialog and queues CapturePoseCommand; if the command fails, CaptureErrorHandler closes all
 * dialogs.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.action.CapturePoseCommand
import app.configuration.loading.unloading.DialogManager
import app.dorraren.ConfiguratorController

/** Request a user capture  */
class RequestCaptureAction(val state: ConfiguratorCaptures) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        if (controller.dialogManager.hasOpenDialogs()) return
        // The state moves to WAITING_FOR_RESULT first, so repeated requests are ignored until the
        // state is NO_CURRENT_CAPTURE again.
        if (state.captureState == CaptureFlowProvider.CaptureState.NO_CURRENT_CAPTURE) {
            state.captureState = CaptureFlowProvider.CaptureState.WAITING_FOR_RESULT
            controller.dialogManager.openDialog(DialogManager.DialogType.CAPTURE, null)
            val factory = CommandFactory.instance
            val command = CapturePoseCommand(factory.project)
            command.onDone = null
            command.onFail = CaptureErrorHandler(controller)
            factory.addCommand(command)
        }
        // Runs whether or not a capture was started, but not when an open dialog made the call
        // return early.
        state.updateCaptureAvailability()
    }
}
