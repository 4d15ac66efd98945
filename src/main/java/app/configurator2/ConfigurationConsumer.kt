/*
 * Forwards each configuration the download emits to the owning PredefinedProjectDownload's
 * onSuccess consumer, unchanged.
 */
package app.configurator2

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationConsumer<T>(val owner: PredefinedProjectDownload) : Consumer<Configuration> {
    override fun accept(t: Configuration) {
        owner.onSuccess.accept(t)
    }
}
