package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences

/**
 * Reads the maximum configuration count from the preferences.
 */
object MaxCountReader : (Context) -> Double {
    /**
     * Stored as an int and widened to Double for the caller; for example 12 is read as 12.0.
     */
    override fun invoke(context: Context) =
        AppPreferences
            .instance
            .getInt(context, "CONFIGURATION_MAX_COUNT")
            .toDouble()
}
