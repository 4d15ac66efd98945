/*
 * Restores default motion-filter settings when the view is clicked, reports the reset to the
 * tracker, and refreshes the owner's items.
 */
package app.cart.controller

import android.view.View
import app.preferences.AppPreferences as Preferences
import app.parameters.AppParameters as SettingsPreferences
import com.app.osmose.core.logic.services.Managers

class FilterDefaultsClickListener(
    val owner: SettingsController
) : View.OnClickListener {
    
    
    override fun onClick(view: View?) {
        with(owner) {
            // Preferences.setInt takes (context, key, value), but
            // SettingsPreferences.setDoubleSetting takes (context, value, key), so keep that
            // argument order when adding or changing settings.
            Preferences.setInt(activity!!, "FILTER_ORDER", 6)
            SettingsPreferences.setDoubleSetting(activity!!, 50.0, "ROTATION_FILTER_MINCUTOFF")
            SettingsPreferences.setDoubleSetting(activity!!, 0.01, "ROTATION_FILTER_BETA")
            SettingsPreferences.setDoubleSetting(activity!!, 1.5, "ROTATION_FILTER_DCUTOFF")
            SettingsPreferences.setDoubleSetting(activity!!, 50.0, "TRANSLATION_FILTER_MINCUTOFF")
            SettingsPreferences.setDoubleSetting(activity!!, 0.005, "TRANSLATION_FILTER_BETA")
            SettingsPreferences.setDoubleSetting(activity!!, 7.0, "TRANSLATION_FILTER_DCUTOFF")
            
            // The reset is reported only while the tracker is enabled.
            if (Managers.tracker().isEnabled()) Managers.tracker().trackFilterReset()
            
            // Runs after every value is written, so the refreshed items read the new settings.
            refreshItems()
        }
    }
}
