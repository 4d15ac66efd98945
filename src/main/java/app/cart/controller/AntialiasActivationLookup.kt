/*
 * Reads the stored ANTIALIAS_ACTIVATION flag for a context; AntialiasToggleListener writes the
 * same key.
 */
package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences

internal object AntialiasActivationLookup
  : (Context) -> Boolean {
  override fun invoke(context: Context): Boolean {
    return AppPreferences.getBoolean(
      context,
      "ANTIALIAS_ACTIVATION"
    )
  }
}
