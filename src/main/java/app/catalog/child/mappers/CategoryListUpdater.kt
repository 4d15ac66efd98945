/*
 * Finishes the category load started by CategorySubscription. It runs as the stream's completion
 * action and reads the items list and photo set held by that subscription. When the list is not
 * empty, it adds extra adapter items. It then chooses the adapter's cell style and passes the list
 * to the adapter.
 */
package app.catalog.child.mappers

import app.catalog.view.CatalogView
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Action

/**
 * Lambda implementation that: shows the items collected by [owner] in the category adapter.
 *
 * @property owner is the subscription that collected the categories.
 */
class CategoryListUpdater(
    val owner: CategorySubscription
) : Action {

    override fun run() {
        // Extra items are appended only when the stream produced at least one item, so an empty
        // list is passed on unchanged.
        if (!owner.items.isEmpty()) {
            // In fullscreen mode, one more item carrying the controller's current position is
            // added. The item carrying the navigation buttons height in pixels is added in every
            // non-empty case.
            if (owner.owner.catalogController!!.displayMode ===
                CatalogView.CatalogDisplayMode.FULLSCREEN) {
                owner.items.add(owner.owner.categoryAdapter!!.CategoryItem(
                    false,
                    owner.owner.controller!!.getCurrentPosition()
                ))
            }
            owner.items.add(owner.owner.categoryAdapter!!.CategoryItem(
                true,
                owner.gridFragment.resources.getDimensionPixelOffset(
                    R.dimen.navigation_buttons_height
                )
            ))
        }

        var displayPhotos =
            owner.gridFragment.resources.getBoolean(R.bool.display_category_photos)
        // Photos are shown only when the resource flag is true and either this load recorded a
        // category with photos or the fragment's shared categoriesWithPhotos set is non-empty.
        if (displayPhotos) {
            displayPhotos = owner.photoIds.isNotEmpty() ||
                CatalogCategoryGridFragment.categoriesWithPhotos!!.isNotEmpty()
        }

        owner.owner.categoryAdapter!!.cellStyle = if (displayPhotos) {
            owner.owner.categoryAdapter!!.defaultCellStyle
        }
        else {
            CategoryAdapter.CellStyle.NO_PHOTO
        }
        // The cell style is set above, before the list is handed to the adapter, and the loading
        // view's pending delayed work runs last.
        owner.owner.categoryAdapter!!.setItemsAsync(owner.items)
        owner.gridFragment.loadingView.runPendingDelayed()
    }
}
