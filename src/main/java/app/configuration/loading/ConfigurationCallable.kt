/*
 * A Callable that, when invoked, builds the configuration for the builder's furnitureId through
 * the owning loader's manager; the declared result may be null.
 */
package app.configuration.loading

import app.configuration.loading.ConfigurationLoader.ConfigurationVariantsBuilder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.util.concurrent.Callable

class ConfigurationCallable(private val owner: ConfigurationVariantsBuilder) : Callable<Configuration> {
    override fun call(): Configuration? =
        owner.owner.manager.configurations.buildConfiguration(
            owner.furnitureId
        )

}
