/*
 * RxJava Consumer that turns each emitted Furniture into an adapter child item and appends it to
 * the list; when BookmarkSaveTask is built with the same list, it later submits those items.
 */
package app.ralralix.actions

import d.a.a.a.b.o2.listitem.SortableItem
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureListCollector(private val state: BookmarkState) : Consumer<Furniture> {
    constructor(fragment: BookmarksFragment, list: MutableList<SortableItem<*, *>>) : this(BookmarkState(fragment, list))

    override fun accept(furniture: Furniture) {
        // Throws if the fragment's adapter is null.
        state.list.add(state.fragment.adapter!!.createChildItem(furniture))
    }
}
