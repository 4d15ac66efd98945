/*
 * Hosts a catalog fragment whose starting point is a parcelable catalog item read from the launch
 * intent, with the top-level item as the fallback. The companion builds and starts that intent.
 * For a datasheet it looks up, in the database cache, the company that owns the furniture's
 * catalog, then wraps catalog, company, furniture id and back title into a datasheet-mode item.
 * The drawer keys gain the catalog and datasheet placements. The catalog drawer entry is made
 * current before the base onStart, and each resume reports the catalog screen to analytics.
 */
package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.cache.database.DatabaseCache
import app.controller.NavigationScreen
import app.core.common.data.database.AppDatabaseHolder
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.cache.tables2.CompanyTable
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Fullscreen catalogue: browses from the item it is started with (the top level by default), and
 * shows datasheets on the same stack.
 */
class CatalogActivity : BaseActivity() {

    override fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        // Works on a copy of the inherited keys; the catalog placement and then the datasheet
        // placement are appended.
        val list = super.getDrawerKeys().toMutableList()
        list.add(NavigationScreen.ScreenPlacement.CATALOG_IN_ACTIVITY)
        list.add(NavigationScreen.ScreenPlacement.DATASHEET_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment the fragment manager restored.
        if (supportFragmentManager.findFragmentByTag("CatalogFragmentTag") == null) {
            // An intent without this extra falls back to the top-level item built for this
            // activity.
            val item = intent.getParcelableExtra<CatalogItem>(CATALOG_ITEM_KEY) ?: CatalogItem.createTopLevel(this)
            // The fragment receives 0, the activity's catalog placement, false and the chosen
            // item; the tag matches the lookup above, so a recreated activity finds it.
            replaceContentFragment(
                CatalogFragment.newInstance(0, NavigationScreen.ScreenPlacement.CATALOG_IN_ACTIVITY, false, item),
                "CatalogFragmentTag"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.reportEvent(AnalyticsTracker.Screen.CATALOG)
    }

    override fun onStart() {
        // Assigned before super.onStart(), so it is already set while the base start runs.
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.CATALOG)
        super.onStart()
    }

    companion object {
        /**
         * The same key is used by createCatalogIntent and onCreate, so the extra that is written
         * is the one read back.
         */
        private const val CATALOG_ITEM_KEY = "CatalogItem"

        /**
         * The cast selects the Parcelable overload of putExtra, which matches the
         * getParcelableExtra read in onCreate.
         */
        @JvmStatic
        fun createCatalogIntent(context: Context, item: CatalogItem): Intent =
            Intent(context, CatalogActivity::class.java).putExtra(CATALOG_ITEM_KEY, item as android.os.Parcelable)

        @JvmStatic
        fun startCatalog(context: Context, item: CatalogItem) {
            // The activity is started from the caller's context with no intent flags added.
            context.startActivity(createCatalogIntent(context, item))
        }

        /**
         * Opens the datasheet of the furniture; backTitle labels the way back to the caller.
         */
        @JvmStatic
        fun startDatasheet(context: Context, furniture: Furniture, backTitle: String?) {
            // The furniture's catalog decides which company is looked up next and is also the
            // catalog the datasheet opens in.
            val catalog = furniture.catalog()
            // The holder instance has to be set already; the cached companies table is cast to
            // CompanyTable and searched by that catalog.
            val company = (
                AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
            ).findByCatalog(catalog)
            // Example: furniture with id 42 and backTitle "Cart" gives a DATASHEET item whose
            // configuration pair holds 42 and whose text is "Cart"; a null backTitle is passed
            // through unchanged.
            startCatalog(
                context,
                CatalogItem(
                    CatalogItem.DisplayMode.DATASHEET,
                    catalog,
                    company,
                    configurationPair = CatalogItem.ConfigurationPair(furniture.id()),
                    text = backTitle
                )
            )
        }
    }
}
