/*
 * Opens the catalog screen for each emitted catalog item, using the activity held by the owner's
 * AppOpeningManager; when that activity is null the item is dropped.
 */
package app.catalog.actions

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

class CatalogItemOpener(private val owner: CategoryLoader) : Consumer<CatalogItem> {
    override fun accept(catalogItem: CatalogItem) {
        owner.appOpeningManager.activity?.apply {
            CatalogActivity.startCatalog(this, catalogItem)
        }
    }
}
