/*
 * Each click reports the new value, then reads the slider's value back through selection.
 */
package app.cart.adapter

import android.view.View
import app.settings.items.SliderItem
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Moves the slider's value one step down ([direction] 0) or up (1), kept within the slider's
 * range and rounded to its decimals, and reports it as a change of the slider.
 */
internal class SliderStepClickListener(
    private val direction: Int,
    private val item: SliderItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        val next = if (direction == 0) item.value - item.step else item.value + item.step
        // Value 1.0, step 0.25, maximum 1.1, one decimal: up gives 1.25, clamped to 1.1.
        val value = BigDecimal(next.coerceIn(item.minimum, item.maximum))
            .setScale(item.decimals, RoundingMode.HALF_UP).toDouble()
        item.rawChangeListener(item, value)
        item.value = item.selection(view.context)
    }
}
