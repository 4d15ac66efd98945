/*
 * Runs one drawer action against the drawer manager's activity, fixed by the index given at
 * construction. Indexes 0 to 9 each map to one action: file picking, catalog search, settings, the
 * store, the website, bookmarks, the top-level catalog, the cart, home and projects. Any other
 * index throws NullPointerException when invoked. Most actions start an activity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the task is brought forward instead of
 * being stacked again.
 */
package app.drawer

import android.content.Intent
import com.talrerel.osmose.android.activities.BookmarksActivity
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import app.cache.tables2.CompanyTable
import com.talrerel.osmose.android.jcbordelet.R
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.TableType
import app.catalog.actions.ExternalLinkOpener
import app.data.cached.DataLayerManager
import app.device.StoreLauncher
import app.configurator3.getFlavorString

class DrawerActionCallback(private val index: Int, private val target: BaseActivity.DrawerManager) : Function0<Unit> {

    override fun invoke() {
        when (index) {
            0 -> {
                target.pickFileWithPermission()
                return
            }
            1 -> {
                // Search opens on a catalog when findCatalog(true) returns one, paired with the
                // company that the companies table finds for it; both singletons must be set up or
                // the !! throws.
                val catalog = DataLayerManager.instance!!.getCatalogs().findCatalog(true)
                val item: CatalogItem
                if (catalog != null) {
                    item = CatalogItem(DisplayMode.SEARCH_RESULTS,
                            catalog,
                            (AppDatabaseHolder.instance!!.database.getTable(TableType.COMPANIES) as CompanyTable)
                                    .findByCatalog(catalog))
                } else {
                    // With no catalog, the search screen lists catalogs to search in instead, so
                    // the item carries neither a catalog nor a company.
                    item = CatalogItem(DisplayMode.CATALOGS_FOR_SEARCH, null, null)
                }
                target.activity.startActivity(CatalogActivity.createCatalogIntent(target.activity,
                        item).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            2 -> {
                target.activity.startActivity(Intent(target.activity, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            3 -> {
                StoreLauncher.openPlayStore(target.activity)
                return
            }
            4 -> {
                // The website opens in the app's web view when enable_drawer_website_webview is
                // set, with its title and address taken from flavor strings; otherwise the same
                // address goes to the external opener.
                if (target.activity.resources.getBoolean(R.bool.enable_drawer_website_webview)) {
                    val title = getFlavorString(target.activity, R.string.website_in_menu)
                    val url = getFlavorString(target.activity, R.string.web_link)
                    val intent = Intent(target.activity, WebViewClassicActivity::class.java)
                    intent.putExtra("WebViewTitle", title)
                    intent.putExtra("WebViewUrl", url)
                    target.activity.startActivity(intent)
                    return
                } else {
                    ExternalLinkOpener.openUrl(target.activity, getFlavorString(target.activity, R.string.web_link))
                    return
                }
            }
            5 -> {
                target.activity.startActivity(Intent(target.activity, BookmarksActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            6 -> {
                // Builds the catalog root item from the activity, distinct from the search item of
                // index 1.
                target.activity.startActivity(CatalogActivity.createCatalogIntent(target.activity, CatalogItem.createTopLevel(target.activity)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            7 -> {
                target.activity.startActivity(CartActivity.createIntent(target.activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            8 -> {
                // homeIntent picks the landscape or the portrait home activity from is_tablet.
                target.activity.startActivity(HomeActivityBase.homeIntent(target.activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            9 -> {
                target.activity.startActivity(Intent(target.activity, ProjectsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                return
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

}
