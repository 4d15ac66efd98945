/*
 * Wraps the white page sensor refresh as a controller action; the stop flag is fixed at
 * construction.
 */
package app.configuration.loading.unloading

import app.capture.actions.WhitePageController
import app.dorraren.ConfiguratorController

/**
 * Brings the white page's sensors in line with the current 3D mode once a load has been
 * committed: they run only in the white page camera mode, and not when [stop] is set.
 */
class WhitePageRefreshAction(
    private val whitePage: WhitePageController,
    private val stop: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        // The 3D mode is read from the scene when the action runs, not when it is built.
        WhitePageController.updateSensors(whitePage, controller.sceneController.mode3d, stop)
    }
}
