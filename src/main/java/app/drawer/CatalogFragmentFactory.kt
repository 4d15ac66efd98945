/*
 * Each call makes a new catalog fragment showing the held root item, placed as CATALOG_IN_DRAWER;
 * the factory keeps no state beyond that item.
 */
package app.drawer

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import app.controller.NavigationScreen.ScreenPlacement
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import d.a.a.a.navigation.Navigation

/**
 * Root menu item fragments factory.
 */
class CatalogFragmentFactory(private val item: CatalogItem) : Navigation.FragmentFactory {
    override fun call(): Fragment {
        return CatalogFragment.newInstance(0, ScreenPlacement.CATALOG_IN_DRAWER, false, item)
    }
}
