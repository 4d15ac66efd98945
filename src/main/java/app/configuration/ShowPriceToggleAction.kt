/*
 * Sets every view's toolbox tabs to a one-element set holding only the price toggle tab.
 */
package app.configuration

import app.configurator3.setToolboxTabs
import app.dorraren.ConfiguratorController

object ShowPriceToggleAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.viewHolder.views.forEach { view ->
            view.setToolboxTabs(setOf(ConfigPointView.ToolboxTab.PRICE_TOGGLE))
        }
    }
}
