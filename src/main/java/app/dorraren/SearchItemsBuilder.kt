/*
 * Fills the caller's items list with search entries built from the catalog's tags and the current
 * shade search. Tags are read from the tag cache for the catalog and the associated shade ids,
 * then split into standalone tags and per-category groups and sorted together. Each one becomes a
 * single or a multiple entry followed by a separator, and a free-text entry comes last. A running
 * index assigns increasing positions, and each entry's selection is restored from the shade
 * search.
 */
package app.dorraren

import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.TagTable
import app.cache.database.DatabaseCache.CacheType
import app.dorraren.DorraRen.PartLoadingInfo
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.objects.server.ServerTagBase
import java.util.Collections

/**
 * Creates the list of search items for the tags of the configuration's catalog.
 */
class SearchItemsBuilder(val configuration: Configuration,
                         val associatedShadeIds: Set<Long>,
                         val request: PartLoadingInfo,
                         val items: MutableList<SearchItem>) : (ConfiguratorController) -> Boolean {

    override fun invoke(manager: ConfiguratorController): Boolean {
        val tags: MutableList<ServerTag> = ArrayList()
        val categorized: MutableMap<String, ServerTag.ServerTags> = HashMap()

        // The database holder must already be set up; the !! throws otherwise.
        val cache = AppDatabaseHolder.instance!!
        val tagAccess: TagTable = cache.database.getCache(CacheType.TAGS) as TagTable
        val catalog: Catalog = configuration.requireCatalog()
        val supportedTags: MutableList<ServerTag> = ArrayList()
        // The cursor is closed by use even if reading a tag throws.
        tagAccess.queryTags(catalog.getId(), associatedShadeIds, catalog.sorting().tags).use { tagCursor ->
            while (tagCursor.moveToNext()) {
                supportedTags.add(tagAccess.readTag(tagCursor))
            }
        }
        // Tags that share a category or name are gathered into one group: the first such tag
        // creates the group and later ones are appended to it.
        for (tag in supportedTags) {
            if (tag.isCategorized()) {
                val serverTags = categorized[tag.categoryOrName()]
                if (serverTags != null) {
                    serverTags.add(tag)
                } else {
                    categorized[tag.categoryOrName()] = ServerTag.ServerTags(tag)
                }
            } else {
                tags.add(tag)
            }
        }
        val search: ShadeSearch = manager.sceneController.getShadeSearch(request)
        val itemsToAdd: MutableList<ServerTagBase> = ArrayList()
        itemsToAdd.addAll(tags)
        itemsToAdd.addAll(categorized.values)
        // Sorting the combined list fixes the output order, so the hash map's iteration order does
        // not matter.
        Collections.sort(itemsToAdd)
        val allText = Model.instance().text(Strings.SEARCH_ITEM_ALL)
        // Positions advance by 2 for a single tag (entry and separator) and by the number of sub
        // items plus 2 for a group. Starting at 0, a tag uses 0 and its separator uses 1. A
        // following group with 3 sub items then starts at 2, with its separator at 6, and the next
        // entry gets 7.
        var index = 0L
        for (serverTag in itemsToAdd) {
            // A null type falls to the else branch and throws.
            when (serverTag.type()?.ordinal) {
                // a single tag
                1 -> {
                    val tag = serverTag as ServerTag
                    val searchItemBasic = SearchItemBasic(tag, index)
                    searchItemBasic.loadSelection(search.selectedTagIdsForGroup(searchItemBasic.position))
                    items.add(searchItemBasic)
                    index++
                    items.add(SearchItemSeparator(index))
                }

                // a category grouping several tags
                0 -> {
                    val tagToAdd = serverTag as ServerTag.ServerTags
                    val multipleItem = SearchItemMultiple(
                        configuration.requireCatalog(),
                        allText, tagToAdd.category(),
                        index.toInt())
                    multipleItem.addChoices(tagToAdd.tags())
                    index += multipleItem.subItems().size
                    index++
                    multipleItem.loadSelection(search.selectedTagIdsForGroup(multipleItem.position))
                    items.add(multipleItem)
                    items.add(SearchItemSeparator(index))
                }

                else -> throw IllegalArgumentException("Unsupported tag type : " + serverTag.type())
            }
            index++
        }
        val searchString = SearchItemString(ModelConfiguration.capitalizedWithColon(Strings.SEARCH_STRING_LABEL), index)
        searchString.setValue(search.currentSearchString())
        // The free-text entry takes the index after the last separator and is seeded with the
        // current search string; the result of adding it is returned.
        return items.add(searchString)

    }

}
