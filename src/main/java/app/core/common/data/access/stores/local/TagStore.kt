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

    fun findTaggables(tag: LocalTag, taggableType: Taggable.TaggableType, taggableIds: Collection<Long?>?): DbRow

    /**
     * Links one taggable to every id in tagIds. Both the collection and its entries may be null.
     */
    fun tagTaggable(taggableType: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long?>?)

    /**
     * Each pair couples a taggable with a nullable Long.
     */
    fun tagAll(taggables: MutableCollection<out Pair2<Taggable<*>, Long?>>?)
}
