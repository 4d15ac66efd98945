/*
 * Click handler that restores contrast, luminosity and saturation to their resource defaults: it
 * reads three fraction resources, stores them as float preferences, pushes them to the API client
 * if it is running, and refreshes the owner's list.
 */
package app.cart.controller

import android.util.TypedValue
import android.view.View
import app.controller2.AppController
import app.preferences.AppPreferences
import com.talrerel.osmose.android.jcbordelet.R

internal class ContrastResetClickListener(private val owner: SettingsController) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = owner.activity!!
        val contrast = TypedValue()
        // resolveRefs is true, so a default defined as a reference to another resource is followed
        // to its final value.
        activity.resources.getValue(R.fraction.inn_contrast_default_value, contrast, true)
        val defaultContrast = contrast.float
        val luminosity = TypedValue()
        activity.resources.getValue(R.fraction.inn_luminosity_default_value, luminosity, true)
        val defaultLuminosity = luminosity.float
        val saturation = TypedValue()
        activity.resources.getValue(R.fraction.inn_saturation_default_value, saturation, true)
        val defaultSaturation = saturation.float
        AppPreferences.setFloat(activity, "CONTRAST_VALUE", defaultContrast)
        AppPreferences.setFloat(activity, "LUMINOSITY_VALUE", defaultLuminosity)
        AppPreferences.setFloat(activity, "SATURATION_VALUE", defaultSaturation)
        // When the client is not running only the preferences change; the apply calls are skipped.
        if (AppController.getApiClient().isRunning()) {
            AppController.getApiClient().applyContrast()
            AppController.getApiClient().applyLuminosity()
            AppController.getApiClient().applySaturation()
        }
        owner.refreshItems()
    }
}
