/*
 * Applies a show-or-hide request for the user tutorial to the scene, and forces it to hidden while
 * the owner is in the background.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/**
 * Shows or hides the user tutorial as asked; while the scene is in the background (the search
 * is shown over it) the tutorial is hidden whatever is asked. Nothing is sent when the tutorial
 * already is in that state.
 */
class TutorialHelpCheck(
    private val owner: ArConfiguratorController,
    private val show: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        // With show true and background true, displayed is false, so a displayed tutorial is
        // switched to HIDDEN. With show false, displayed is always false.
        val displayed = show && !owner.background
        if (controller.sceneController.userTutorialState.isDisplayed != displayed) {
            controller.sceneController.updateUserTutorialState(
                if (displayed) ArConfiguratorController.ArVisibility.DISPLAYED
                else ArConfiguratorController.ArVisibility.HIDDEN
            )
        }
    }
}
