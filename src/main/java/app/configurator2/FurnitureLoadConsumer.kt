/*
 * Loads the configuration whose id is the given furniture's id as a CLEAN_LOAD_CONFIG, without
 * parametric information, using the owning FurnitureLoadSingle's bag and error callback.
 */
package app.configurator2

import app.configurator.ConfigurationSession.ChangeKind
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureLoadConsumer(
    private val owner: FurnitureLoadSingle
) : Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        ConfiguratorLoader.loadById(
            owner.subscriptions,
            furniture.id(),
            null,
            ChangeKind.CLEAN_LOAD_CONFIG,
            owner.onError
        )
    }
}
