/*
 * Runs one of two search actions for the catalog bottom bar, chosen by index. Index 0 passes a
 * SearchSubmitAction for the fragment to withView. Index 1 resets the controller's current
 * FurnitureSearch and refills the search fields. Any other index throws.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.catalog.child.mappers.SearchSubmitAction
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Reset action chosen by index; holder must be a CatalogFragment.BottomBar for both supported
 * indexes.
 */
class CatalogSearchResetAction(private val index: Int, private val holder: Any) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                val fragment = (holder as CatalogFragment.BottomBar).fragment
                fragment.withView(SearchSubmitAction(fragment))
            }
            1 -> {
                val catalogHolder = holder as CatalogFragment.BottomBar
                val controller = catalogHolder.fragment.catalogController
                // When the fragment has no controller yet, index 1 does nothing.
                if (controller != null) {
                    val search = controller.searchState.getSearch()
                    (search as FurnitureSearch).reset()
                    // This runs after reset so the fields show the cleared search values.
                    catalogHolder.searchFields.fillFieldValues()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
