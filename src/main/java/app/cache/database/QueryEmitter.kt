/*
 * Adapts a DatabaseCache lookup by key to an RxJava Single: the getIds result is cast to T and
 * emitted unless the subscriber has already disposed, and any exception from the lookup is sent as
 * an error.
 */
package app.cache.database

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

internal class QueryEmitter<T : Any>(
    private val cache: DatabaseCache,
    private val key: String,
) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
        val discrete = emitter

        try {
            // Recherche de l'enregistrement
            if (!discrete.isDisposed) {
                discrete.onSuccess(cache.getIds<T>(key) as T)
            }
        } catch (e: Exception) {
            // Dans le cas d'un plantage, propagation du signal
            discrete.onError(e)
        }
    }
}
