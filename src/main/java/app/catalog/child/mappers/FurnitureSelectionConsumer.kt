package app.catalog.child.mappers

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Lambda implementation that: passes the first loaded furniture to the fragment's
 * selection listener.
 *
 * @property owner is the loader that holds the fragment.
 */
class FurnitureSelectionConsumer(
    val owner: OptissimeFurnitureLoader
) : Consumer<Any> {

    /**
     * Only the first furniture is passed on. An empty list or a missing listener does nothing.
     */
    override fun accept(t: Any) {
        (t as List<Furniture>).firstOrNull()?.let { furniture ->
            owner.fragment.selectionListener?.onFurnitureSelected(furniture, true)
        }
    }
}
