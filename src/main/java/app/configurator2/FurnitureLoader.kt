/*
 * Queries furnitures of the same category as the given furniture from the data layer, then
 * subscribes with a FurnitureCallbackConsumer built on this loader and with onError; invoking it
 * returns the subscription's Disposable.
 */
package app.configurator2

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class FurnitureLoader(
    val furniture: Furniture,
    val subscriptionBag: SubscriptionBag,
    val onError: Consumer<Throwable>
) : () -> Disposable {

    override fun invoke(): Disposable {
        val texturePopulated =
            DataLayerManager.instance!!.furnitures.furnituresOfSameCategory(furniture, -1)
        return texturePopulated.subscribe(FurnitureCallbackConsumer(this), onError)
    }
}
