/*
 * Applies a CategoriesUpdateTask's data to the categories adapter. It may append a centered
 * category item, chooses the photo style, then sets the items asynchronously.
 */
package app.chooser.search.categories

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import app.common.ScalePolicy

class UpdateCategoriesAction(val parent: CategoriesUpdateTask) : (Chooser_Base.ChooserViewHolder) -> Unit {
    override fun invoke(viewHolder: Chooser_Base.ChooserViewHolder) {
        val owner = parent.owner
        // The extra item is added only to a non-empty list, so an empty list stays empty, and it
        // changes the task's own list.
        if (owner.displayCenteredLazy && parent.categories.isNotEmpty()) {
            parent.categories.add(
                    owner.adapter!!.CategoryItem(true, owner.backButtonSizeLazy, viewHolder.scrollable)
            )
        }
        if (parent.categoryMap.isNotEmpty()) {
            val adapter = owner.adapter!!
            val category = parent.categoryMap.values.first()
            val configuration = owner.chooserController!!.searchState!!.configuration!!
            // Falls back in this order: the first map value's shadeCategory style, the catalog's
            // shade-categories style, then FIT_CENTER.
            adapter.photoStyle = category
                    .shadeCategory
                    ?.photoStyle(false)
                    ?: configuration
                    .catalog()
                            ?.shadeCategoriesPhotoStyle()
                    ?: ScalePolicy.FIT_CENTER
        }
        owner.adapter!!.setItemsAsync(parent.categories)
    }
}
