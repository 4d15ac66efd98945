/*
 * Expands a configuration into a stream of (parent, accessory) pairs, one for each accessory that
 * the owning builder's filterAccessories keeps.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AccessoryPartsMapper(
    private val pipeline: ConfigurationPipeline
) : Function<Configuration, Flowable<Pair<Modifiable, Accessory>>> {
    override fun apply(configuration: Configuration): Flowable<Pair<Modifiable, Accessory>> {
        val accessories = pipeline.owner.filterAccessories(
            configuration.accessories().values, null
        )
        val pairs = accessories.map { accessory ->
            Pair<Modifiable, Accessory>(
                configuration.modifiableForInstanceId(
                    accessory.relationship().location().parentId,
                    false
                )!!,
                accessory
            )
        }
        return Flowable.fromIterable(pairs)
    }

}
