/*
 * Writes the ambient level into the scene controller's scale, then asks the owner to update the AR
 * state with the animate flag.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

class SetModeAction(
    private val owner: ArConfiguratorController,
    private val ambientLevel: Short,
    private val animate: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit =
        with(controller) {
            sceneController.scale = ambientLevel
            owner.updateArState(controller, animate)
        }
}
