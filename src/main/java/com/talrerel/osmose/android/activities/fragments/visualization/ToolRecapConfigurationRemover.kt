/*
 * Removes a configuration from the data layer's options when invoked as a function, then asks the
 * adapter to redraw all its items and the controller to hide the recap.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.cart.adapter.RecapSection
import app.controller.ProjectDetailsScreen
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Suppression d'une configuration
 */
class ToolRecapConfigurationRemover(
    private val adapter: RecapSection,
    private val controller: ProjectDetailsScreen
) : (Configuration) -> Unit {
    override fun invoke(configuration: Configuration) {
        DataLayerManager.instance!!.options.remove(
            configuration
        )
        adapter.notifyAllItemsChanged()
        controller.hideRecap()
    }
}
