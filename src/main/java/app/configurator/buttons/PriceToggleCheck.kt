/*
 * Enables the price toggle button exactly when the enable_configurator_price_toggle boolean
 * resource is true.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Whether price toggle button in enabled.
 */
object PriceToggleCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ConfiguratorMenu.readBoolRes(resources, R.bool.enable_configurator_price_toggle)
    }
}
