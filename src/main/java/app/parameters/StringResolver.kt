/*
 * Resolves a string resource id through the context's getFlavorString extension.
 */
package app.parameters

import android.content.Context
import app.configurator3.getFlavorString
import app.strings.StringProvider

class StringResolver: StringProvider {

    override fun getString(context: Context, resId: Int): String = context.getFlavorString(resId)

}
