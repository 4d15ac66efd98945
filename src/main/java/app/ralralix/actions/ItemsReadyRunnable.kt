/*
 * Finishes a built list of catalog items and hands it to the owner's adapter. A non-empty list
 * gets extra adapter items appended at its end. An empty list is passed on unchanged.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.jcbordelet.R
import app.cart.adapter.CatalogAdapter
import app.catalog.view.CatalogView.CatalogDisplayMode
import io.reactivex.rxjava3.functions.Action
import d.a.a.a.b.o2.listitem.SortableItem
import java.util.ArrayList

internal class ItemsReadyRunnable(owner: CatalogListFragment, items: ArrayList<SortableItem<*, *>>) : Action {

    //
    // - Resources
    //

    private val owner: CatalogListFragment
    private val items: ArrayList<SortableItem<*, *>>

    //
    // - Initialization
    //

    init {
        this.owner = owner
        this.items = items
    }

    override fun run() {

        // - Add items
        if (!items.isEmpty()) {
            // The fullscreen item carries the controller's current position and is added before
            // the final item.
            if (owner.catalogController!!.displayMode === CatalogDisplayMode.FULLSCREEN) {
                items.add(owner.adapter!!.CatalogItem2(false, owner.controller!!.getCurrentPosition()))
            }
            // The last item carries the navigation buttons' height in pixels. It is added whatever
            // the display mode is.
            items.add(owner.adapter!!.CatalogItem2(true, owner.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)))
        }

        // - Set items
        owner.adapter!!.setItemsAsync(items)
    }
}
