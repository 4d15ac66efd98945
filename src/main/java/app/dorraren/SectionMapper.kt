/*
 * An RxJava flatMap function that turns one part group into a one-item Flowable. That item holds
 * the accessories that fit each of the group's instances, joined in instance order.
 */
package app.dorraren

import app.data.cached.DataLayerManager
import app.dorraren.DorraRen.PartGroup
import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Loads the accessories that fit the locations (part instances) of a part group, in the order of
 * the group's locations.
 */
class SectionMapper(private val configuration: Configuration) : Function<PartGroup, Publisher<List<Accessory>>> {
    /**
     * fromCallable delays the lookup until subscription, so the data layer is read on whichever
     * scheduler subscribes.
     */
    override fun apply(group: PartGroup): Publisher<List<Accessory>> = Flowable.fromCallable {
        val accessories = DataLayerManager.instance!!.getAccessories()
        // Lists are joined as they are: an accessory that fits two instances appears twice.
        group.instances.flatMap { instance ->
            accessories.getAccessories(configuration, instance.location(), instance.compatibility(), FillMode.ALL)
        }
    }
}
