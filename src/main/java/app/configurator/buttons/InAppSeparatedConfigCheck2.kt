/*
 * Reports whether the separated configuration button is enabled, taking the result only from the
 * ModelConfiguration flag.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Whether separated config button should be enabled.
 */
object InAppSeparatedConfigCheck2 : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    }
}
