/*
 * Adds each configuration the ConfigurationsTask stream emits to its runner's
 * pendingConfigurations; a null item fails the !! assertion.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationCollector<T : Configuration?>(val task: ConfigurationsTask) : Consumer<T> {
    override fun accept(t: T) {
        task.owner.pendingConfigurations.add(t!!)
    }
}
