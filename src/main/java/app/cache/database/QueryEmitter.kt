package app.cache.database

import s1.b.a.b.d0
import s1.b.a.b.f0

internal class QueryEmitter<T>(
    private val cache: DatabaseCache,
    private val key: String,
) : f0<T> {
    override fun a(emitter: d0<T>) {
        // The cast assumes the emitter is always this concrete type; any other emitter throws
        // ClassCastException.
        val discrete = emitter as s1.b.a.f.f.f.b.a<T>

        try {
            // Recherche de l'enregistrement
            if (!discrete.isDisposed) {
                discrete.b(cache.getIds<T>(key) as T)
            }
        } catch (e: Exception) {
            // Dans le cas d'un plantage, propagation du signal
            discrete.a(e)
        }
    }
}
