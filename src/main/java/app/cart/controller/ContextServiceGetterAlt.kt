package app.cart.controller

import android.content.Context
import app.screenshot.option.OverlayModeOptions

/**
 * Loads the saved overlay mode option for the given Context.
 */
object ContextServiceGetterAlt : Function1<kotlin.Any, Any?> {
    override fun invoke(context: Any): Any? =
        OverlayModeOptions.load(context as Context).result
}
