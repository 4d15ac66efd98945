/*
 * Settings row that maps an integer SeekBar progress onto a double range: minimum plus progress
 * times step, rounded to decimals places. Each progress change reports the rounded number,
 * together with this item, to rawChangeListener. It then reads value again from selection, as
 * refresh also does. minimum, step and decimals are mutable, so changing them alters how later
 * progress events are mapped.
 */
package app.settings.items

import android.content.Context
import android.widget.SeekBar
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Settings item allowing the selection of a double between a minimum value and a maximum value with a
 * step and a number of decimals.
 */
class SliderItem(
    initContext: Context,
    order: Int,
    val label: String,
    var minimum: Double,
    var maximum: Double,
    var step: Double,
    var decimals: Int,
    val selection: (context: Context) -> Double,
    val rawChangeListener: (selectedItem: SliderItem, selectedValue: Double) -> Unit
    ) : SettingItem(SettingItemType.SLIDER, order) {

    /**
     * Selects the value to display.
     */
    var value: Double = selection(initContext)

    /**
     * Handles the slider modification and forces value update.
     */
    val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // For example, step 0.1, minimum 0 and progress 3 give 0.30000000000000004. BigDecimal
            // keeps that exact double, and setScale(1, HALF_UP) turns it into 0.3. fromUser is not
            // checked, so programmatic progress changes are reported too.
            rawChangeListener(this@SliderItem, BigDecimal(progress * this@SliderItem.step + this@SliderItem.minimum)
                .setScale(this@SliderItem.decimals, RoundingMode.HALF_UP).toDouble())
            // The value shown comes from selection, not from the number just computed.
            value = selection(seekBar.context)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }

    override fun refresh(context: Context) {
        this.value = selection(context)
    }

    /**
     * Compares the label, the selection function by reference and the per-instance
     * seekBarListener; minimum, maximum, step and decimals are left out.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is SliderItem) {
            return false
        }
        result = result and (label == other.label)
        result = result and (selection === other.selection)
        result = result and (seekBarListener == other.seekBarListener)
        return result
    }

    /**
     * Builds the hash with a 31 multiplier directly instead of CommonUtils.combineHash, over the
     * same fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + selection.hashCode()
        result = 31 * result + seekBarListener.hashCode()
        return result
    }
}
