/*
 * Reads and writes tag links for taggables through the tag store. extractTag turns one cursor row
 * into a (taggable id, tag) pair. loadTags either fills each taggable's own tag list or returns
 * the tags it found, and deleteTags hands the syncing to TagSyncTask.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import app.common.Pair2
import app.data.cached.AbstractDataLayer
import app.data.cached.DbRow
import app.data.cached.DataLayerManager
import app.core.common.data.access.stores.local.TagStore

class TagRepository(instance: DataLayerManager) :
    AbstractDataLayer(instance) {

    enum class TagMode {
        FILL,
        GET
    }

    /**
     * Resolved from the storage view on every access rather than kept in a field.
     */
    val tagStore: TagStore
        get() = instance.storage.optionsView().tag()

    /**
     * Column 0 is read as the taggable id that loadTags uses to match rows back to taggables.
     * Column 1, the tag id, must not be null or !! throws. Columns 2 and 3 are passed to LocalTag
     * as given.
     */
    fun extractTag(dbRow: DbRow): Pair2<Long?, LocalTag> {
        val out: Pair2<Long?, LocalTag> = Pair2<Long?, LocalTag>(
            dbRow.getLong(0),
            LocalTag(
                dbRow.getLongOrNull(1)!!,
                dbRow.getString(2),
                dbRow.getString(3)
            )
        )
        return out
    }

    /**
     * On empty input, GET returns an empty list and FILL returns null. FILL adds each row's tag to
     * the matching taggable's tags() and returns null, while GET collects the tags into a new
     * list. All ids are queried under the first taggable's type only.
     */
    fun loadTags(taggables: List<Taggable<LocalTag>>, mode: TagMode): List<LocalTag>? {
        val fill: Boolean = mode == TagMode.FILL
        if (taggables.isEmpty()) {
            return if (!fill) emptyList() else null
        }

        val taggabeMap: MutableMap<Long, Taggable<LocalTag>> = mutableMapOf()
        // The map is keyed by taggableId: if two taggables share an id, the later one replaces the
        // earlier and only the later one is filled.
        taggables.forEach { taggable ->
            taggabeMap[taggable.taggableId()] = taggable
        }

        val tagResult: MutableList<LocalTag>? = if (fill) null else ArrayList<LocalTag>()
        tagStore.findTaggables(null, taggables[0].taggableType(), taggabeMap.keys).use { cursor ->
            while (cursor.moveToNext()) {
                val tagPair = extractTag(cursor)
                if (fill) {
                    // A row whose taggable id was not requested makes !! throw here.
                    val taggable: Taggable<LocalTag> = taggabeMap[tagPair.first]!!
                    taggable.tags().add(tagPair.second)
                } else {
                    tagResult!!.add(tagPair.second)
                }
            }
        }
        return tagResult
    }

    /**
     * Drops the stored tag links that the taggable no longer holds and links the ones it gained
     * ([TagSyncTask]).
     */
    fun deleteTags(taggable: Taggable<LocalTag>) {
        TagSyncTask(this, taggable).invoke()
    }

}
