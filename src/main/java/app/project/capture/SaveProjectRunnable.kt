/*
 * After a save, applies the project as the scene's saved default, shows the PROJECT_SAVED dialog
 * and adds the projects menu listeners.
 */
package app.project.capture

import app.configuration.loading.unloading.DialogManager
import app.configurator.SceneController
import app.controller2.AppController
import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

class SaveProjectRunnable(val owner: ProjectSaveContext) : Action {
    override fun run() {
        // No active check on the controller is made here, unlike the refresh action.
        SceneController.applySavedProjectDefault(
            owner.host.controller.sceneController,
            owner.project,
        )
        val dialogManager = owner.host.controller.dialogManager
        // The dialog is opened with a null argument and released straight after.
        dialogManager.openDialog(DialogManager.DialogType.PROJECT_SAVED, null)
        dialogManager.releaseDialog(DialogManager.DialogType.PROJECT_SAVED)
        AppController.appImplementation.addListeners(AppImplementation.MenuSection.PROJECTS)
    }
}
