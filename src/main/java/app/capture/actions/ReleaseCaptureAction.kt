/*
 * Opens a saving dialog and queues CmdEditorGetMask with no callbacks, only when no dialog is open
 * and a model instance exists. It uses the same guard and sequence as CancelCaptureAction, with a
 * different command.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.CmdEditorGetMask
import app.dorraren.ConfiguratorController

object ReleaseCaptureAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        if (!controller.dialogManager.hasOpenDialogs() && ModelUtils.hasInstance()) {
            controller.dialogManager.openSavingDialog()
            val factory = CommandFactory.instance
            val command = CmdEditorGetMask(factory.project)
            command.onDone = null
            command.onFail = null
            factory.addCommand(command)
        }
    }
}
