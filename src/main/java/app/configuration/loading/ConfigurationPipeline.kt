/*
 * For one input configuration, builds variants with a fresh builder prepared by ConfigurationSetup
 * and expands each variant into (parent, accessory) pairs. It keeps the first pair for each
 * accessory id and maps each kept pair into configurations based on the input. Both flatMaps pass
 * false, so an error ends the stream without waiting for the other inner streams.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ConfigurationPipeline(
    val owner: ConfigurationLoader.ConfigurationVariantsBuilder,
    val transform: (ConfigurationLoader.ConfigurationVariantsBuilder) -> Unit
) : Function<Configuration, Flowable<Configuration>> {
    override fun apply(configuration: Configuration): Flowable<Configuration> {
        return owner.owner.ConfigurationVariantsBuilder().build(ConfigurationSetup(this))
            .flatMap(AccessoryPartsMapper(this), false)
            .distinct(AccessoryIdMapper)
            .flatMap(
                AccessoryConfigurationMapper(this, configuration),
                false
            )
    }
}
