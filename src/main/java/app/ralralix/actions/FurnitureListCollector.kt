package app.ralralix.actions

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Adds one child item per emitted furniture; throws if the adapter is null.
 */
internal class FurnitureListCollector(private val state: BookmarkState) : Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        state.list.add(state.fragment.adapter!!.createChildItem(furniture))
    }
}
