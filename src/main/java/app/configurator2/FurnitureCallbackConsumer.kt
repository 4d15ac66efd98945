/*
 * Loads the configuration whose id is the emitted furniture's id as a CLEAN_LOAD_CONFIG, without
 * parametric information, using the owning FurnitureLoader's bag and error callback.
 */
package app.configurator2

import app.configurator.ConfigurationSession.ChangeKind
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureCallbackConsumer(
    private val owner: FurnitureLoader
) : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        // A null or non-Furniture value makes this cast throw.
        val furnitureId = o as Furniture
        ConfiguratorLoader.loadById(
            owner.subscriptionBag,
            furnitureId.id(),
            null,
            ChangeKind.CLEAN_LOAD_CONFIG,
            owner.onError
        )
    }
}
