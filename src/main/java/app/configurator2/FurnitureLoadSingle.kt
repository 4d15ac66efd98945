/*
 * Each invoke asks the data layer for furnitures of the same category as the held one, passing 1.
 * It subscribes FurnitureLoadConsumer to the result and returns the subscription.
 */
package app.configurator2

import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureLoadSingle(
    private val furniture: Furniture,
    val subscriptions: SubscriptionBag,
    val onError: Consumer<Throwable>
) : () -> Any {
    override fun invoke(): Any {
        // DataLayer.instance must already be set; otherwise the !! throws NullPointerException.
        return DataLayer.instance!!
            .furnitures
            .furnituresOfSameCategory(
                furniture,
                1
            )
            .subscribe(
                FurnitureLoadConsumer(this),
                onError
            )
    }
}
