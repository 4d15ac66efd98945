package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.BookmarksFragment

/**
 * The bookmarks screen and the items list its loading steps fill, then hand to its adapter.
 */
internal class BookmarkState(val fragment: BookmarksFragment, val list: MutableList<Any>)
