/*
 * Reads the int preference stored under a fixed key, using whatever context the caller supplies.
 */
package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences

internal class ContextLookup(private val key: String) : (Context) -> Int {
    override fun invoke(context: Context): Int {
        return AppPreferences.getInt(context, key)
    }
}
