/*
 * Emits, as a Single, every tag the store finds for one taggable type. Each row is read through
 * the repository's extractTag, and only the tag half of each pair is kept.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class TagObserver(
    private val repository: TagRepository,
    private val type: Taggable.TaggableType
) : SingleOnSubscribe<List<LocalTag>> {
    override fun subscribe(subscriber: SingleEmitter<List<LocalTag>>) {
        val emitter: SingleEmitter<List<LocalTag>> = subscriber
        val tags: MutableList<LocalTag> = emptyList<LocalTag>().toMutableList()
        repository.tagStore.findTaggables(
            null,
            type,
            emptyList()
        ).use { cursor ->
            try {
                // Disposal is checked before each row, so a cancelled subscriber stops the read
                // early, and no result is sent after disposal.
                while (!emitter.isDisposed && cursor.moveToNext()) {
                    val tag = repository.extractTag(cursor)
                    tags.add(tag.second)
                }
                if (!emitter.isDisposed) {
                    emitter.onSuccess(tags)
                }
            } catch (e: Exception) {
                // Any failure while reading or extracting a row, including a null tag id, goes to
                // onError; use{} closes the cursor either way.
                emitter.onError(e)
            }
        }
    }
}
