/*
 * Asks the controller to refresh its config point, passing the controller itself as the argument.
 */
package app.configuration

import app.dorraren.ConfiguratorController

object RefreshConfigPointAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.refreshConfigPoint(model)
    }
}
