/*
 * Brings the stored tag links of one taggable in line with its in-memory tags() list. It loads the
 * stored tags in GET mode and sends the ids of stored tags no longer held to tagTaggable. It then
 * gives unsaved new tags an id and passes all new links to tagAll in one call. Membership on both
 * sides uses LocalTag equality.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import app.common.Pair2
import app.data.cached.DataLayerManager

class TagSyncTask(private val repository: TagRepository, private val taggable: Taggable<LocalTag>) :
    () -> Unit {
    override fun invoke() {
        // GET mode never returns null for a non-empty list, so !! holds here.
        val tags = DataLayerManager.instance!!.localTags
            .loadTags(
                listOf(taggable),
                TagRepository.TagMode.GET
            )!!
        val toRemove: MutableList<Long> = mutableListOf()
        for (tag in tags) {
            if (!taggable.tags().contains(tag)) {
                toRemove.add(tag.id())
            }
        }

        repository.tagStore.tagTaggable(
            taggable.taggableType(),
            taggable.taggableId(),
            toRemove
        )

        val toAdd: MutableList<Pair2<Taggable<*>, Long>> = ArrayList<Pair2<Taggable<*>, Long>>()
        for (tag in taggable.tags()) {
            if (!tags.contains(tag)) {
                // A negative id marks a tag with no stored id. A lookup by the tag itself is tried
                // first, taking column 1 as the id, and the tag is saved only if that fails. For
                // example, -1 with no match takes whatever id saveTag returns.
                if (tag.id() <= -1) {
                    repository.tagStore
                        .findTaggables(tag, null, emptyList()).use { result ->
                            if (result.moveToNext()) {
                                tag.setId(result.getLong(1))
                            }
                        }
                    if (tag.id() < 0) {
                        tag.setId(repository.tagStore.saveTag(tag))
                    }
                }
                toAdd.add(Pair2(taggable, tag.id()))
            }
        }

        repository.tagStore.tagAll(toAdd)


    }

}
