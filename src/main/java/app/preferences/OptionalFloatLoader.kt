/*
 * Loads a float for a key, returning null when nothing is stored instead of falling back to a
 * default.
 */
package app.preferences

import android.content.Context

class OptionalFloatLoader(private val key: String, private val context: Context) : () -> Float? {

    override fun invoke(): Float? {
        return if (AppPreferences.preferences.contains(key)) {
            AppPreferences.preferences.getFloat(key, AppPreferences.defaultFloat(context, key))
        } else {
            null
        }
    }
}
