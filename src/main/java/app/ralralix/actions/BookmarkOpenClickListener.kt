package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Opens the catalog at its top level (the empty list's browse button); requireActivity throws if
 * the fragment is detached.
 */
internal class BookmarkOpenClickListener(
    private val state: BookmarksFragment,
    private val entry: BookmarksFragment.ViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        CatalogActivity.startCatalog(state.requireActivity(), CatalogItem.createTopLevel(state.requireActivity()))
    }
}
