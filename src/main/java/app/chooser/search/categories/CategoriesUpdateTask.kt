package app.chooser.search.categories

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

/**
 * Defers the categories update until the owner's view is available.
 */
class CategoriesUpdateTask(
        val parent: Chooser_Base.ContentLoader,
        val categories: ArrayList<ChooserItem>
) : () -> Unit {
    override fun invoke() {
        parent.owner.withView(UpdateCategoriesAction(this))
    }
}
