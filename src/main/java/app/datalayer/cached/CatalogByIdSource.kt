/*
 * Turns one catalog lookup by id into a Flowable source. On subscribe it asks the loader for the
 * catalog, emits it if it was found and the subscriber has not cancelled, and then completes.
 */
package app.datalayer.cached

import app.targets.errors.MappingException
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class CatalogByIdSource<T>(
    private val loader: CatalogLoader,
    private val catalogId: Long
) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        try {
            val catalog = try {
                loader.fetchCatalog(catalogId)
            } catch (e: MappingException) {
                null
            }
            if (catalog != null && !emitter.isCancelled) {
                emitter.onNext(catalog)
            }
            if (!emitter.isCancelled) {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
