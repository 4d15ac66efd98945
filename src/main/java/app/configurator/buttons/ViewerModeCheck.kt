/*
 * Enables viewer mode only when the switch-mode resource flag is on and VIEWER is among the modes
 * that AppPreferences reports for the stored context.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import app.preferences.AppPreferences
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Whether viewer mode is supposed to be enabled.
 */
class ViewerModeCheck(private val context: Context) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // If the resource flag is off, the check stops there and AppPreferences is never
        // consulted.
        return ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_switch_mode) &&
            AppPreferences.getAvailableModes(context).contains(Mode3d.VIEWER)
    }
}
