/*
 * Builds the fragments for nested drawer entries by index: 0 gives bookmarks in drawer mode, 1
 * gives projects placed in the drawer, and 2 gives catalog search. The companion holds one shared
 * factory per index. Each call() creates a fresh fragment, so sharing the factories carries no
 * fragment state between uses.
 */
package app.drawer

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import app.controller.NavigationScreen.ScreenPlacement
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import app.cache.tables2.CompanyTable
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.TableType
import app.data.cached.DataLayerManager
import d.a.a.a.navigation.Navigation

/**
 * Nested menu item fragments factory.
 */
class DrawerFragmentFactory(private val index: Int) : Navigation.FragmentFactory {
    override fun call(): Fragment {
        when (index) {
            0 -> {
                return BookmarksFragment.newInstance(BaseFragment.OpeningMode.DRAWER)
            }
            1 -> {
                return ProjectFragment.newInstance(ScreenPlacement.PROJECTS_IN_DRAWER)
            }
            2 -> {
                // Same catalog choice as the search action of DrawerActionCallback: a found
                // catalog gives search results with its company, and none gives the
                // catalogs-to-search list. Here the result is embedded in the drawer as
                // CATALOG_SEARCH_IN_DRAWER instead of opening an activity.
                val catalog = DataLayerManager.instance!!.getCatalogs().findCatalog(true)
                val item: CatalogItem
                if (catalog != null) {
                    item = CatalogItem(DisplayMode.SEARCH_RESULTS,
                            catalog,
                            (AppDatabaseHolder.instance!!.database.getTable(TableType.COMPANIES) as CompanyTable)
                                    .findByCatalog(catalog))
                } else {
                    item = CatalogItem(DisplayMode.CATALOGS_FOR_SEARCH, null, null)
                }
                return CatalogFragment.newInstance(0, ScreenPlacement.CATALOG_SEARCH_IN_DRAWER,
                        false, item)
            }
            else -> {
                // The companion factories use only indexes 0 to 2, so they never reach this
                // branch.
                throw NullPointerException()
            }
        }
    }

    companion object {

        val bookmarksFactory = DrawerFragmentFactory(0)
        val projectsFactory = DrawerFragmentFactory(1)
        val searchFactory = DrawerFragmentFactory(2)
    }

}
