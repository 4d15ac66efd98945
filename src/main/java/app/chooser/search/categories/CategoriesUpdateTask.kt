/*
 * Holds a category map and a list of category items. Invoking it passes UpdateCategoriesAction to
 * the owner's withView, and that action reads both back through this task.
 */
package app.chooser.search.categories

import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.Section
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategories_Base
import d.a.a.a.b.o2.listitem.SortableItem
import eu.davidea.viewholders.FlexibleViewHolder

class CategoriesUpdateTask(
        val owner: ChooserCategories_Base,
        val categoryMap: Map<Section, Category2>,
        val categories: ArrayList<SortableItem<Category2, out FlexibleViewHolder>>
) : () -> Unit {
    override fun invoke() {
        owner.withView(UpdateCategoriesAction(this))
    }
}
