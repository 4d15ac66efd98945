package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Collects each loaded child into the loader's item list and records whether prices should be
 * shown.
 */
internal class ChildAccumulator(
    private val loader: CategoryLoader,
) : Consumer<Any> {
    override fun accept(o: Any) {
        // Each emission must be a CategoryChild.
        val child = o as CategoryChild
        // unwrap item, create its adapter item and add it
        // to the loaded items
        val items = loader.items
        val adapter = loader.host.mAdapter
        val item = adapter.createChildItem(child)
        items.add(item)

        // check whether items display price or not
        if (!loader.state.displayPrice) {
            if (child.type() == ChildType.FURNITURE) {
                loader.state.displayPrice = (child as Furniture).displayPrice()
            }
        }
    }
}
