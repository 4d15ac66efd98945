/*
 * Puts the scene's user context state back to IDLE, passing true as the second argument.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

object IdleResetAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit = with(controller.sceneController) {
        setUserContextState(ArConfiguratorController.ArViewState.IDLE, true)
    }
}
