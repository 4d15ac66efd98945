/*
 * Rebuilds a RecapSection's rows from a configuration with furniture: the project recap items are
 * turned into cart rows, wrapped as recap item sections and posted to the adapter's handler.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.adapter.ItemsUpdateRunnable
import app.cart.adapter.RecapSection
import app.controller.ProjectDetailsScreen
import d.a.a.a.navigation.CartRow
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * Rafraichissement du recap de la configuration
 */
class ToolRecapRefresher(
    private val adapter: RecapSection,
    private val controller: ProjectDetailsScreen
) : (Configuration) -> Unit {
    override fun invoke(configuration: Configuration) {
        if (configuration.furniture() == null) {
            return
        }
        // Read before posting, because the posted update changes the count later.
        val hasItems = adapter.itemCount > 0
        val recap = ArrayList<RecapSection.RecapItemSection>()
        for (item in CartRow.buildRows(
            ProjectRecapView.classicUsage(configuration, controller.project!!).items, true
        )) {
            recap.add(adapter.RecapItemSection(item))
        }
        adapter.handler.post(
            ItemsUpdateRunnable(
                adapter,
                recap
            )
        )
        if (hasItems) {
            // This runs within this call, not in the posted update, using the current count: an
            // adapter with four rows gets positions 0 to 3 marked changed, and an empty one gets
            // nothing.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}
