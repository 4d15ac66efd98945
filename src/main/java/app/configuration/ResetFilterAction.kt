/*
 * Hands the ShowToolboxAction object to the AR controller's withController when run, ignoring any
 * result.
 */
package app.configuration

import app.configuration.loading.unloading.ShowToolboxAction
import app.dorraren.ConfiguratorController

object ResetFilterAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.arController.withController(ShowToolboxAction)
    }
}
