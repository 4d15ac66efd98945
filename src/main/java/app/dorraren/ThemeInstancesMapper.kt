/*
 * A mapper that turns the theme categories into one presenter category built from null and that
 * list; the holder's section is not carried over.
 */
package app.dorraren

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Gives the theme categories to the chooser as one section without a part group.
 */
class ThemeInstancesMapper(
    private val owner: DorraRenPresenter,
    private val configuration: Configuration
) : (SectionCategories) -> DorraRenPresenter.Category {
    override fun invoke(themes: SectionCategories): DorraRenPresenter.Category =
        DorraRenPresenter.Category(null, themes.categories)
}
