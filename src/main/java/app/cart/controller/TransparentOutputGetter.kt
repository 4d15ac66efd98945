/*
 * Reads the boolean preference stored under RALRALIX_OUTPUT_TRANSPARENT, the key
 * TransparentOutputToggleListener writes.
 */
package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences as Preferences

object TransparentOutputGetter : (Context) -> Boolean {
    private val key = "RALRALIX_OUTPUT_TRANSPARENT"
    
    override fun invoke(context: Context) =  
        Preferences.getBoolean(context, key)
}
