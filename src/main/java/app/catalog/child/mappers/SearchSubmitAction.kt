/*
 * Submits the catalog search from the bottom bar, and only acts when an advanced toggle exists. It
 * resets the category-children filters if saveAndCheckChanged reports true. It sends the first
 * non-blank simple-search text to analytics and then leaves search mode.
 */
package app.catalog.child.mappers

import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.controller2.AppImplementation
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

class SearchSubmitAction(
    private val fragment: CatalogFragment
) : (CatalogFragment.BottomBar) -> Unit {
    override fun invoke(bottomBar: CatalogFragment.BottomBar) {
        if (bottomBar.searchFields.hasAdvancedToggle) {
            if (bottomBar.searchFields.saveAndCheckChanged()) {
                fragment.controller!!.setFilters(AppImplementation.MenuSection.CATEGORY_CHILDREN)
            }
            val searchValues = fragment.catalogController!!.searchState.getSearch() as FurnitureSearch
            val searchField = searchValues.activatedPredefinedFields()
                .firstOrNull {
                    it.predefined == SearchField.SIMPLE_SEARCH
                            && !it.textMainValue.isNullOrBlank()
                }
            if (searchField != null) {
                Analytics.general.send(
                    AnalyticsSink.EventAction.PRODUCT_SEARCH,
                    searchField.textMainValue
                )
            }
            // Search mode is closed whether or not an analytics event was sent.
            fragment.setSearchMode(false)
        }
    }
}
