/*
 * Adds the projects menu listeners, then applies the context's project as the scene controller's
 * saved default.
 */
package app.project.capture

import app.configurator.SceneController
import app.controller2.AppController
import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

class RefreshProjectRunnable(val owner: ProjectRefreshContext) : Action {
    override fun run() {
        AppController.appImplementation.addListeners(AppImplementation.MenuSection.PROJECTS)
        val controller = owner.host.controller
        // An inactive controller skips only the scene update; the menu refresh above always runs.
        if (controller.active) {
            SceneController.applySavedProjectDefault(
                controller.sceneController,
                owner.project,
            )
        }
    }
}
