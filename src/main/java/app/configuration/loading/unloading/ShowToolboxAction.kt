/*
 * When the user tutorial is not displayed, switches the configuration point to NO_TOOLBOX and
 * marks the tutorial DISPLAYED; otherwise it changes nothing.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.configuration.ConfigPointView

object ShowToolboxAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        if (!sceneController.userTutorialState.isDisplayed) {
            configPointController().setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX)
            sceneController.updateUserTutorialState(ArConfiguratorController.ArVisibility.DISPLAYED)
        }
    }
}
