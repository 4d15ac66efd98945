/*
 * Emits one Long per row from findAllProjects(filtered), namely countTags for the id in that row's
 * first column. The cursor is closed by use on every path, and any exception becomes onError.
 */
package app.configuration.loading

import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ItemListSubscription<T>(private val repository: ProjectData, private val filtered: Boolean) :
    FlowableOnSubscribe<Long> {
    override fun subscribe(subscriber: FlowableEmitter<Long>) {
        val dbItemIds = repository.dao.findAllProjects(filtered)
        dbItemIds.use {
            try {
                // Cancellation is checked before each row, stopping further deletions once the
                // subscriber is gone.
                while (!subscriber.isCancelled && dbItemIds.moveToNext()) {
                    val itemId = dbItemIds.getLong(0)
                    val clientId = repository.dao.countTags(itemId)
                    subscriber.onNext(clientId)
                }
                // Completion is skipped after cancellation, so a disposed subscriber gets no
                // terminal event.
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (exception: Exception) {
                subscriber.onError(exception)
            }
        }
    }
}
