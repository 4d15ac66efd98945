package app.cart.controller

import android.content.Context
import app.screenshot.option.ScreenshotDimensionOptions

/**
 * Loads the saved screenshot dimension option for the given Context.
 */
object ContextServiceGetter : Function1<kotlin.Any, Any?> {
    override fun invoke(context: Any): Any? =
        ScreenshotDimensionOptions.load(context as Context).result
}
