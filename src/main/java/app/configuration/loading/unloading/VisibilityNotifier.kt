/*
 * Computes whether the controller is ready for AR and hands a SelectionFlagApplier with that flag
 * to the owner's withController.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

class VisibilityNotifier(
    private val owner: ArConfiguratorController
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        owner.withController(
            SelectionFlagApplier(
                owner.isReadyForAr(controller)
            )
        )
    }
}
