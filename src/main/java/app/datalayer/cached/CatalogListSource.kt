/*
 * Streams the loader's catalogs into a Flowable emitter, and stops early as soon as the subscriber
 * cancels. With searchOnly set, only catalogs that have search enabled are emitted.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class CatalogListSource(
    private val loader: CatalogLoader,
    private val searchOnly: Boolean
) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        try {
            // The whole list is loaded before the first emission, so a failure while loading
            // reaches onError with nothing emitted.
            val databaseCatalogs = loader.loadCatalogs(searchOnly)
            for (catalog in databaseCatalogs) {
                if (emitter.isCancelled) {
                    return
                }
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
