/*
 * A controller predicate that passes only when its model's loadState is LOADED.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

internal object LoadedStateFilter : (ConfiguratorController) -> Boolean {
    override fun invoke(controller: ConfiguratorController): Boolean {
        return controller.model.loadState == ConfiguratorModel.ModelLoadState.LOADED
    }
}
