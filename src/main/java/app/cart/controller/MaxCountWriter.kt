/*
 * Stores the configuration maximum count in preferences, truncating the Double toward zero, so 2.9
 * is saved as 2.
 */
package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences

object MaxCountWriter : (Context, Double) -> Unit {
    override fun invoke(
        context: Context,
        value: Double
    ) {
        AppPreferences
            .instance
            .setInt(context, "CONFIGURATION_MAX_COUNT", value.toInt())
    }
}
