/*
 * Receives a furniture item and opens the catalog screen on it in datasheet mode. It passes the
 * item's catalog, that catalog's company and a configuration pair built from the furniture id, and
 * uses the flavored back label as text. If the opening manager currently has no activity, the item
 * is dropped silently.
 */
package app.catalog.actions

import app.core.common.data.database.AppDatabaseHolder
import app.cache.database.DatabaseCache
import app.cache.tables2.CompanyTable
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureOpenConsumer(private val holder: HelpPageFetcher) :
    Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        val activity = holder.openingManager.activity
        if (activity != null) {
            val back = activity.getFlavorString(R.string.back)
            val electric = CatalogItem.DisplayMode.DATASHEET
            val catalog = furniture.catalog()
            // This requires `AppDatabaseHolder` to be initialised. The cast throws
            // `ClassCastException` if the companies cache is not a `CompanyTable`.
            val companies = AppDatabaseHolder.instance!!.preferences.getCache(
                DatabaseCache.CacheType.COMPANIES
            ) as CompanyTable
            // A catalog with no company gives a null company, which the catalogue item accepts.
            val company = companies.findByCatalog(furniture.catalog())
            val catalogItem = CatalogItem(
                electric, catalog, company,
                configurationPair = CatalogItem.ConfigurationPair(furniture.id()),
                text = back
            )
            CatalogActivity.startCatalog(activity, catalogItem)
        }
    }

}
