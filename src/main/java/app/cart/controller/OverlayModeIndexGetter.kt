/*
 * Stateless singleton, so the same instance can be passed wherever a (Context) -> Int is expected.
 */
package app.cart.controller

import android.content.Context
import app.screenshot.option.OverlayModeOptions

/**
 * Loads the saved overlay mode option for the given Context.
 */
object OverlayModeIndexGetter : (Context) -> Int {
    override fun invoke(context: Context): Int =
        OverlayModeOptions.load(context).index
}
