/*
 * A list screen controller that becomes visible once showFragment has run. While it is visible, a
 * furniture event opens that furniture's datasheet in the catalog activity, with the company found
 * from the furniture's catalog in the cached company table.
 */
package app.drawer.screens

import app.cache.database.DatabaseCache.CacheType
import app.cache.tables2.CompanyTable
import app.cart.controller.ActivityFragmentBase
import app.controller.ListScreen
import app.controller.NavigationScreen
import app.core.common.data.database.AppDatabaseHolder
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Screen of the bookmarked furniture list; a picked bookmark opens the furniture's datasheet in the
 * catalogue.
 */
class BookmarksController(instanceKey: NavigationScreen.ScreenPlacement) : ActivityFragmentBase(instanceKey), ListScreen {

    /**
     * Stays false until showFragment sets the inherited ready flag.
     */
    override fun isVisible(): Boolean = ready

    /** The list is shown in [mode] (the current mode when null). */
    override fun showFragment(mode: BaseFragment.OpeningMode?) {
        mode?.let { openingMode = it }
        ready = true
    }

    override fun onFurnitureMoved(furniture: Furniture, position: Int) {
        // Events that come before the screen is shown are dropped, so the catalog never opens
        // early.
        if (!ready) return
        val companies = AppDatabaseHolder.instance!!.preferences[CacheType.COMPANIES] as CompanyTable
        // Requires an attached activity. The datasheet item carries the furniture's catalog, that
        // catalog's company, and the furniture id as the configuration to show.
        CatalogActivity.startCatalog(
            activity!!,
            CatalogItem(
                displayMode = CatalogItem.DisplayMode.DATASHEET,
                catalog = furniture.catalog(),
                company = companies.findByCatalog(furniture.catalog()),
                configurationPair = CatalogItem.ConfigurationPair(furniture.id())
            )
        )
    }
}
