/*
 * Emits the furniture for the first reference in the batch's products list. The reference is
 * removed, so each subscription moves on to the next one.
 */
package app.configuration.loader

import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class FurnitureReferenceSource(
    val batch: ConfigurationBatch,
    val onError: (Throwable) -> Unit,
) : FlowableOnSubscribe<Furniture> {
    override fun subscribe(subscriber: FlowableEmitter<Furniture>) {
        try {
            val reference = batch.products.removeAt(0)
            DataLayer.instance!!.furnitures.apply {
                listOf(reference)
                    .let { furnituresByReferences(it, null) }
                    .firstOrNull()
                    ?.let { subscriber.onNext(it) }
                    ?: onError(IllegalArgumentException("Could not find product with reference \"$reference\""))
            }
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
