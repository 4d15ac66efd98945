/*
 * A category mapper that collapses the category's sub-tree in place through the presenter and
 * returns the same object.
 */
package app.dorraren

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Reduces the shade category tree of a part group to the single top category the chooser shows,
 * collapsing the chains of single sub-categories.
 */
class ShadeInstancesMapper(
    private val owner: DorraRenPresenter,
    private val configuration: Configuration
) : (DorraRenPresenter.Category) -> DorraRenPresenter.Category {
    override fun invoke(category: DorraRenPresenter.Category): DorraRenPresenter.Category {
        // This mutates category.categories directly, so any other holder of that list also sees
        // the collapsed form.
        owner.collapseSingleChildCategories(category.categories, true)
        return category
    }
}
