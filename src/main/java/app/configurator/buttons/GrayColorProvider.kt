/*
 * Returns the color int that Color.parseColor gives for a fixed hex string, parsed again on each
 * call.
 */
package app.configurator.buttons

import android.graphics.Color

object GrayColorProvider : () -> Int {
    override fun invoke(): Int {
        return Color.parseColor("#DCDCDC")
    }
}
