/*
 * Builds, for each part group paired with its shades, the presenter category the chooser shows.
 * The presenter's buildCategoryTree fills three maps shared by all shades of a group, so a shade
 * category met twice is built only once. Each shade then goes into its own category in the
 * children map.
 */
package app.dorraren

import app.common.Pair2
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.Function

/**
 * Turns each part group and its shades into one chooser category tree: the shades go into the
 * tree of their shade categories (built by the presenter, one root per category without a
 * parent), under a single root; shades without a category go into a category of their own
 * (id -2, as the presenter groups them).
 */
class LocationsFlattener(
    private val owner: DorraRenPresenter
) : Function<List<Pair2<PartGroup, List<Shade>>>, Iterable<DorraRenPresenter.Category>> {

    override fun apply(groups: List<Pair2<PartGroup, List<Shade>>>): Iterable<DorraRenPresenter.Category> =
        groups.map { pair -> toCategory(pair.first, pair.second) }

    private fun toCategory(group: PartGroup, shades: List<Shade>): DorraRenPresenter.Category {
        val idToCategories = HashMap<Long, Category2>()
        val idToChildren = LinkedHashMap<Long, Category2>()
        val idToAnchors = LinkedHashMap<Long, Category2>()
        val withoutCategory = ArrayList<DorraRenItem>()
        for (shade in shades) {
            // One item per shade; a shade in two categories adds the same item object to both of
            // them.
            val item = DorraRenItem(group.id, shade)
            if (shade.shadeCategories().isEmpty()) {
                withoutCategory.add(item)
                continue
            }
            for (shadeCategory in shade.shadeCategories()) {
                owner.buildCategoryTree(shadeCategory, false, idToCategories, idToChildren, idToAnchors)
                // getValue throws unless buildCategoryTree has put this category's id into
                // idToChildren, so that map must hold every category it was called with.
                idToChildren.getValue(shadeCategory.id()).addItem(item)
            }
        }
        val categories = ArrayList<Category2>()
        // A group with no shades still gets a presenter category, with an empty list, so the
        // output always has one entry per group.
        if (idToAnchors.isEmpty() && withoutCategory.isEmpty()) {
            return DorraRenPresenter.Category(group, categories)
        }
        val root = Category2()
        // When no shade has a category the items go straight into the root, with no extra level:
        // three uncategorized shades give a root holding three items.
        if (idToAnchors.isEmpty()) {
            withoutCategory.forEach(root::addItem)
        } else {
            // The anchors are sorted by Category2's ordering, and the group of uncategorized
            // shades is added after them, so it always comes last.
            idToAnchors.values.sorted().forEach(root::addSubCategory)
            if (withoutCategory.isNotEmpty()) {
                val other = Category2(Category2.CategoryType.DEFAULT, -2L, true, "", "", null)
                withoutCategory.forEach(other::addItem)
                root.addSubCategory(other)
            }
        }
        categories.add(root)
        return DorraRenPresenter.Category(group, categories)
    }
}
