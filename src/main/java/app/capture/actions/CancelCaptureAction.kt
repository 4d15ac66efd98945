/*
 * Queues CmdUpEditorGetResult behind a saving dialog, with no done or fail callback, and only when
 * no dialog is open and a model instance exists; otherwise it does nothing.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.CmdUpEditorGetResult
import app.dorraren.ConfiguratorController

object CancelCaptureAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        // The open-dialog check stops a repeated call from stacking a second saving dialog while
        // one is showing.
        if (!controller.dialogManager.hasOpenDialogs() && ModelUtils.hasInstance()) {
            controller.dialogManager.openSavingDialog()
            val factory = CommandFactory.instance
            val command = CmdUpEditorGetResult(factory.project)
            command.onDone = null
            command.onFail = null
            factory.addCommand(command)
        }
    }
}
