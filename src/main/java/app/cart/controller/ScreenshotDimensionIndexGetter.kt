/*
 * Stateless singleton, so the same instance can serve as a (Context) -> Int for the stored
 * dimension index.
 */
package app.cart.controller

import android.content.Context
import app.screenshot.option.ScreenshotDimensionOptions

/**
 * Loads the saved screenshot dimension option for the given Context.
 */
object ScreenshotDimensionIndexGetter : (Context) -> Int {
    override fun invoke(context: Context): Int =
        ScreenshotDimensionOptions.load(context).index
}
