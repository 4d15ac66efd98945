package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Lambda implementation that: passes the first loaded furniture to the fragment's
 * selection listener.
 *
 * @property owner is the fragment that loads the furnitures.
 */
class FurnitureSelectionConsumer(
    val owner: CatalogParametricItemCountOptissimeFragment
) : Consumer<Any> {

    /**
     * Only the first furniture is passed on. An empty list or a missing catalog controller does nothing.
     */
    override fun accept(t: Any) {
        (t as List<Furniture>).firstOrNull()?.let { furniture ->
            owner.catalogController?.onFurnitureSelected(furniture, true)
        }
    }
}
