package app.catalog.actions

import app.configurator.ConfigurationSession
import app.configurator2.ConfiguratorLoader
import app.configurator2.SubscriptionBag
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ConfigurationCleanLoader(
    private val subscriptions: SubscriptionBag,
    val callback: (Configuration) -> Unit,
) : (Configuration) -> Unit {
    /**
     * Wraps the clean configuration load in a ShadeFlowMapper bound to this loader, so the stored
     * callback stays reachable from the loading flow.
     */
    override fun invoke(cleanConfiguration: Configuration) {
        ConfiguratorLoader.loadConfigurator(
            subscriptions,
            cleanConfiguration,
            ConfigurationSession.ChangeKind.CLEAN_LOAD_CONFIG,
            ShadeFlowMapper(this)
        )
    }
}
