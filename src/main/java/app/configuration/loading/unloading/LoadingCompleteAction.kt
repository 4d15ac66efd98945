/*
 * Controller callback that asks its owning ConfiguratorModel to refreshState with the controller
 * it receives; it keeps no state itself.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/**
 * Queued once a 3D mode has finished loading: the model's loading state is worked out again from
 * the part steps still pending.
 */
class LoadingCompleteAction(private val owner: ConfiguratorModel) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        owner.refreshState(controller)
    }
}
