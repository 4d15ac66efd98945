/*
 * Shows every toolbox tab on each configuration point view, enabled or disabled by the given flag;
 * with no views it does nothing.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.configuration.ConfigPointView

class SelectionFlagApplier(private val enabled: Boolean) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        for (configPointView in views.configurationViews) {
            configPointView.showChoices(
                ConfigPointView.ToolboxTab.values().toList(),
                enabled
            )
        }
    }
}
