/*
 * Drains a list into a Flowable emitter one element at a time, stopping early on cancellation and
 * reporting a thrown exception through onError.
 */
package app.configurator2

import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits each element of a [MutableList] removing them*/
internal class ListEmitter<T>(private val list : MutableList<T>) : FlowableOnSubscribe<T> {
    override fun subscribe(emitter : FlowableEmitter<T>) {
        try {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (emitter.isCancelled) break
                emitter.onNext(iterator.next())
                // Removing right after emitting means that, on cancellation or an exception, the
                // list keeps just the elements not yet delivered.
                iterator.remove()
            }
        } catch (ex : Exception) {
            if (!emitter.isCancelled) {
                emitter.onError(ex)
            }
        }
        // Also reached after onError; the emitter ignores a second terminal event.
        if (!emitter.isCancelled) {
            emitter.onComplete()
        }
    }

}
