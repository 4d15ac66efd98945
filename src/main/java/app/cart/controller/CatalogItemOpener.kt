/*
 * Runnable that opens the catalog screen for one item on the owner's host activity, which must be
 * non-null when run.
 */
package app.cart.controller

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class CatalogItemOpener(private val owner: CatalogItemConsumer<*>, private val item: CatalogItem) : Runnable {
    override fun run() {
        CatalogActivity.startCatalog(owner.host.activity!!, item)
    }
}
