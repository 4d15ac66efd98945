/*
 * Decides whether a back step was consumed inside the catalog. An activated advanced furniture
 * search is closed first; otherwise the items state is asked to go back. A null items state counts
 * as not handled.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

class CanGoBackCheck(val fragment: CatalogFragment) : (CatalogFragment.BottomBar, () -> Boolean) -> Boolean {
    override fun invoke(bottomBar: CatalogFragment.BottomBar, restore: () -> Boolean): Boolean {
        when {
            // The FurnitureSearch cast is only evaluated when an advanced toggle exists, because
            // && short-circuits.
            bottomBar.searchFields.hasAdvancedToggle &&
                    (fragment.catalogController!!.searchState.getSearch() as FurnitureSearch).isActivated -> {
                fragment.setSearchMode(false)
                return true
            }
            else -> return fragment.catalogController!!.searchState.itemsState?.goBack() ?: false
        }
    }
}
