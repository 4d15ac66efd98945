/*
 * Reports whether navigation mode is enabled, taking the result only from the ModelConfiguration
 * flag.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Whether navigation mode is enabled.
 */
object NavigationCheck2 : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ModelConfiguration.isConfiguratorNavigationEnabled
    }
}
