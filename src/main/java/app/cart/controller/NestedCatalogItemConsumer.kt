/*
 * Receives catalog items from a stream and posts a NestedCatalogItemOpener for each on the host
 * activity's UI thread; the activity must be attached.
 */
package app.cart.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

internal class NestedCatalogItemConsumer(val host: CatalogItemConsumer<*>) :
  Consumer<CatalogItem> {
  override fun accept(catalogItem: CatalogItem) {
    // Starting an activity must happen on the UI thread, so the open is posted there.
    host.host.activity!!.runOnUiThread(NestedCatalogItemOpener(this, catalogItem))
  }
}
