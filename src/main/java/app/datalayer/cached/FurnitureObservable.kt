/*
 * Emits the furniture found for a list of reference strings. It delegates lookup and emission to
 * the data source. It then completes unless the subscriber was cancelled, or turns any exception
 * into an error signal.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Observable for furniture lists.
 */
internal class FurnitureObservable(
    private val loader: FurnitureDataSource,
    private val furnitures: List<String>) : FlowableOnSubscribe<Furniture> {
    override fun subscribe(subscriber: FlowableEmitter<Furniture>) {
        try {
            loader.furnituresByReferences(furnitures, subscriber)
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
