package app.core.common.data.access.stores.local

import app.data.cached.DbRow
import app.common.Pair2
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

/**
 * Persists local tags and links them to taggable objects.
 */
interface TagStore {

    /**
     * Returns a Long for the saved tag.
     */
    fun saveTag(tag: LocalTag): Long

    /**
     * A null tag or type does not filter.
     */
    fun findTaggables(tag: LocalTag?, taggableType: Taggable.TaggableType?, taggableIds: Collection<Long>): DbRow

    /**
     * Links one taggable to every id in tagIds.
     */
    fun tagTaggable(taggableType: Taggable.TaggableType, taggableId: Long, tagIds: MutableCollection<Long>)

    /**
     * Each pair couples a taggable with a tag id.
     */
    fun tagAll(taggables: Collection<Pair2<Taggable<*>, Long>>)
}
