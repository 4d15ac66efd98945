/*
 * Maps raw values to the part chooser's search result in three passes. Each value becomes a
 * presenter category, and each category with content becomes a section; the sections are then
 * sorted. The part items of those sections give the shade ids for which the presenter finds search
 * items. The configuration is looked up in the current assembly by the loading info's id.
 */
package app.dorraren

import app.controller2.AppController
import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.SearchResult
import app.dorraren.DorraRen.Section
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import io.reactivex.rxjava3.functions.Function

/**
 * Builds the search result of the part chooser: one sorted section per mapped category (its top
 * category is the section's content), and the search items (tags) of the shades they show.
 */
class FilteredItemsMapper<T, R : DorraRenPresenter.Category>(
    private val owner: DorraRenPresenter,
    private val chooserConfiguration: ChooserConfiguration,
    private val partInstances: (T) -> R
) : Function<List<T>, SearchResult> {

    override fun apply(list: List<T>): SearchResult {
        // A category with an empty list makes no section, so three input values can give fewer
        // than three sections.
        val sections = list.map(partInstances)
            .mapNotNull { category ->
                category.categories.firstOrNull()?.let { content -> Section(chooserConfiguration, category.section, content) }
            }
            .sorted()
        // The LinkedHashSet keeps each shade id once, in the order the sections and items were
        // met, even when several sections show the same part.
        val shadeIds = LinkedHashSet<Long>()
        for (section in sections) {
            for (item in section.items) {
                if (item.type() == DorraRenItem.DorraRenItemType.PART_ITEM) {
                    shadeIds.add(item.part().id())
                }
            }
        }
        val configuration = AppController.getApiClient().assembly()
            .configurations[chooserConfiguration.loadingInfo.id]
        // When the assembly has no configuration with that id, the sections are still returned,
        // with an empty list of search items.
        val searchItems: List<SearchItem> =
            if (configuration == null) emptyList()
            else owner.searchItems(configuration, chooserConfiguration.loadingInfo, shadeIds)
        return SearchResult(sections, searchItems)
    }
}
