/*
 * Controller callback that passes the session's project and the force flag to applySavedProject on
 * the scene controller of whichever ConfiguratorController it is invoked with. The session's
 * project is read when invoke runs, not when the action is built.
 */
package app.configuration.loading.project

import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder

/**
 * Brings the shown project in line with the session being loaded, run through [holder]: its saved
 * id, name, photo, tags and configuration ids ([app.configurator.SceneController.applySavedProject]);
 * with [force], the listeners hear of it even when nothing changed.
 */
class ProjectUpdateAction(
    val holder: ControllerHolder,
    private val state: ConfigurationSession,
    private val force: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.sceneController.applySavedProject(state.project, force)
    }
}
