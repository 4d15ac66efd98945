/*
 * Supplies default values by type for keys AppPreferences does not handle itself; readString may
 * return null.
 */
package app.preferences

import android.content.Context

interface ParameterProvider {
    fun readBoolean(context: Context, key: String): Boolean

    fun readFloat(context: Context, key: String): Float

    fun readInt(context: Context, key: String): Int

    fun readString(context: Context, key: String): String?
}
