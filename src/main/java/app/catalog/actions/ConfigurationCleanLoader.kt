package app.catalog.actions

import app.configurator.ConfigurationSession
import app.configurator2.ConfiguratorLoader
import app.configurator2.SubscriptionBag
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ConfigurationCleanLoader(
    private val subscriptions: SubscriptionBag,
    val callback: (Throwable) -> Unit,
) : (Configuration) -> Unit {
    /**
     * Runs the clean configuration load with an ErrorConsumer bound to this loader, so load errors
     * reach the stored callback.
     */
    override fun invoke(cleanConfiguration: Configuration) {
        ConfiguratorLoader.loadConfigurator(
            subscriptions,
            cleanConfiguration,
            ConfigurationSession.ChangeKind.CLEAN_LOAD_CONFIG,
            ErrorConsumer<Throwable>(this)
        )
    }
}
