/*
 * Stores a toggle's new state under ANTIALIAS_ACTIVATION, then asks a running AppController to
 * update its screenshot flags so the new value is applied.
 */
package app.cart.controller

import android.widget.CompoundButton
import app.controller2.AppController
import app.preferences.AppPreferences
import java.util.Objects

internal class AntialiasToggleListener(private val host: SettingsController) :
  (CompoundButton, Boolean) -> Unit {
  override fun invoke(button: CompoundButton, booleanValue: Boolean) {
    AppPreferences.setBoolean(
      button.context,
      "ANTIALIAS_ACTIVATION",
      booleanValue
    )
    Objects.requireNonNull(host)
    // With no AppController instance, only the stored preference changes.
    if (AppController.instance != null) {
      AppController.updateScreenshotFlags()
    }
  }
}
