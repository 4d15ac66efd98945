/*
 * Wraps a list of items into a SectionCategories that holds a single new Category2 and has a null
 * section.
 */
package app.dorraren

import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import io.reactivex.rxjava3.functions.Function

object ThemeListToCategory : Function<MutableList<DorraRenItem>, SectionCategories> {
    override fun apply(themeList: MutableList<DorraRenItem>): SectionCategories {
        val category: SectionCategories = SectionCategories()
        val toReturn: DorraRen.Category2 = DorraRen.Category2()
        // Prints a warning to standard error if the new category already has sub-categories; the
        // items are added either way.
        if (!toReturn.subCategories.isEmpty()) {
            System.err.println(
                "Cannot add chil" +
                    "d item to part chooser category : this category already contains sub-categories"
            )
        }
        toReturn.items.addAll(themeList)
        category.section = null
        category.categories.add(toReturn)
        return category
    }
}
