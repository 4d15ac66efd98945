/*
 * Reports whether AppParameters marks any screen as displayed for the given context.
 */
package app.cart.controller

import android.content.Context
import app.parameters.AppParameters

object ContextMapper : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return AppParameters.hasAnyScreenDisplayed(context)
    }
}
