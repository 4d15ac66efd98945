/*
 * Adds each catalog emitted by a stream to a caller-owned list, wrapped as an adapter item, so
 * that the list can be handed to the adapter later.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.cart.adapter.CatalogAdapter
import io.reactivex.rxjava3.functions.Consumer
import d.a.a.a.b.o2.listitem.SortableItem
import java.util.ArrayList

internal class CatalogsLoadedConsumer(private val owner: CatalogListFragment, private val items: ArrayList<SortableItem<*, *>>) : Consumer<Any> {

    //
    // - Add catalog item
    //

    override fun accept(o: Any) {
        // Any emitted object that is not a Catalog makes this cast throw a ClassCastException.
        val catalog = o as Catalog
        items.add(owner.adapter!!.CatalogItem2(catalog))
    }
}
