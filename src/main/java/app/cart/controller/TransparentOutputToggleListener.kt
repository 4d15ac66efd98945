/*
 * Saves the switch state under RALRALIX_OUTPUT_TRANSPARENT, the key TransparentOutputGetter reads,
 * and then updates the screenshot flags.
 */
package app.cart.controller

import android.widget.CompoundButton
import app.preferences.AppPreferences as Preferences
import app.controller2.AppController

object TransparentOutputToggleListener : (CompoundButton, Boolean) -> Unit {
    private val key = "RALRALIX_OUTPUT_TRANSPARENT"
    
    
    override fun invoke(button: CompoundButton, isChecked: Boolean) {
        // The preference is written before updateScreenshotFlags runs, so the update comes after
        // the new value is stored.
        Preferences.setBoolean(button.context, key, isChecked)
        AppController.updateScreenshotFlags()
    }
}
