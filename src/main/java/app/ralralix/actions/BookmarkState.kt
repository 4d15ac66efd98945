package app.ralralix.actions

import d.a.a.a.b.o2.listitem.SortableItem
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment

/**
 * The bookmarks screen and the items list its loading steps fill, then hand to its adapter.
 */
internal class BookmarkState(val fragment: BookmarksFragment, val list: MutableList<SortableItem<*, *>>)
