/*
 * Returns the AR controller's withController result for ToolbarHider, reading a null result as
 * false.
 */
package app.configuration

import app.configuration.loading.unloading.ToolbarHider
import app.dorraren.ConfiguratorController

object QueryFlagAction : (ConfiguratorController) -> Boolean {
    override fun invoke(model: ConfiguratorController) = model.arController.withController(ToolbarHider) ?: false
}
