/*
 * Casts each emitted value to a CatalogItem and posts a CatalogItemOpener for it to the host
 * activity's UI thread.
 */
package app.cart.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

class CatalogItemConsumer<T> constructor(val host: ActivityFragmentBase) : Consumer<T> {

    override fun accept(t: T) {
        val catalogItem = t as CatalogItem
        // The `!!` throws when the host is detached.
        host.activity!!.runOnUiThread(CatalogItemOpener(this, catalogItem))
    }
}
