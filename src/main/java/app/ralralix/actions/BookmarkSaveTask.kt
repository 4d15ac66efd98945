/*
 * RxJava completion Action that finishes building a bookmark list: it refreshes every adapter
 * item, adds a trailing category item in NORMAL opening mode, then hands the list to the adapter.
 */
package app.ralralix.actions

import d.a.a.a.b.o2.listitem.SortableItem
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import io.reactivex.rxjava3.functions.Action

internal class BookmarkSaveTask(private val state: BookmarkState) : Action {
    constructor(fragment: BookmarksFragment, list: MutableList<SortableItem<*, *>>) : this(BookmarkState(fragment, list))

    override fun run() {
        state.fragment.adapter!!.notifyAllItemsChanged()

        // An empty list gets no trailing item and reaches setItemsAsync still empty; adapter and
        // controller must be non-null, or the !! calls throw.
        if (!state.list.isEmpty()) {
            if (state.fragment.openingMode == BaseFragment.OpeningMode.NORMAL) {
                state.list.add(
                    state.fragment.adapter!!.CategoryChildItem(
                        false,
                        state.fragment.controller!!.getCurrentPosition()
                    )
                )
            }
        }
        state.fragment.adapter!!.setItemsAsync(state.list)
    }
}
