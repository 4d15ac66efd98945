package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/** If the toolbox is displayed, hide it. Returns whether it was displayed. */
object ToolbarHider : (ConfiguratorController) -> Boolean {
    /**
     * Returns true only when this call hid the toolbox, so a caller can tell whether it should be
     * shown again later.
     */
    override fun invoke(controller: ConfiguratorController): Boolean =
        if (controller.sceneController.userTutorialState.isDisplayed) {
            controller.sceneController.updateUserTutorialState(ArConfiguratorController.ArVisibility.HIDDEN)
            true
        } else {
            false
        }
}
