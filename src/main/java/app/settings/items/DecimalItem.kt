/*
 * Settings row for a decimal value that is read and written through functions supplied by the
 * caller. value(context) provides the number, and the wrapped changeListener forwards each edit
 * and then reads the value again. refresh reads it again when the context changes, and
 * currentValue caches the latest read as a BigDecimal. DecimalRange carries the precision, scale
 * and bounds that go with the value.
 */
package app.settings.items

import android.content.Context
import app.common.CommonUtils
import java.math.BigDecimal

/**
 * Settings item allowing the modification of a decimal value.
 */
class DecimalItem(
    initContext: Context,
    order: Int,
    val label: String,
    val value: (context: Context) ->
    Double,
    changeListener: (context: Context, value: Double) -> Unit,
    val configuration: DecimalRange
) : SettingItem(SettingItemType.DECIMAL, order) {

    /**
     * Defines parameters of a decimal value.
     */
    class DecimalRange(
        val precision: Int,
        val scale: Int,
        val maxValue: BigDecimal,
        val minValue: BigDecimal
    ) {
        /**
         * Two ranges match only when precision, scale, maximum and minimum all match.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is DecimalRange) {
                return false
            }
            var result = true
            result = result and CommonUtils.equalsNullSafe(this.precision, other.precision)
            result = result and CommonUtils.equalsNullSafe(this.scale, other.scale)
            result = result and CommonUtils.equalsNullSafe(this.maxValue, other.maxValue)
            result = result and CommonUtils.equalsNullSafe(this.minValue, other.minValue)
            return result
        }

        override fun hashCode(): Int {
            var result = 0
            result = CommonUtils.combineHash(result, this.precision)
            result = CommonUtils.combineHash(result, this.scale)
            result = CommonUtils.combineHash(result, this.maxValue)
            result = CommonUtils.combineHash(result, this.minValue)
            return result
        }
    }

    /**
     * Selects the value to display.
     */
    var currentValue: BigDecimal = BigDecimal.valueOf(value(initContext))

    /**
     * Handles the value modification and forces value update.
     */
    val changeListener: (context: Context, value: Double) -> Unit = { context, newValue ->
        changeListener(context, newValue)
        this.currentValue = BigDecimal.valueOf(this.value(context))
    }

    /**
     * Reads the value again for the new context. BigDecimal.valueOf goes through Double.toString,
     * so a stored 0.1 becomes 0.1, not the exact binary expansion of the double.
     */
    override fun refresh(context: Context) {
        this.currentValue = BigDecimal.valueOf(value(context))
    }

    /**
     * Besides type and order, it needs an equal label and the very same value function and
     * configuration object; both are compared by reference, not through DecimalRange.equals. It
     * also needs an equal changeListener.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is DecimalItem) {
            return false
        }
        result = result and (label == other.label)
        result = result and (value === other.value)
        result = result and (configuration === other.configuration)
        result = result and (changeListener == other.changeListener)
        return result
    }

    /**
     * Adds the label, the value function, the configuration and the wrapping listener to the base
     * hash, the same fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = CommonUtils.combineHash(result, label)
        result = CommonUtils.combineHash(result, value)
        result = CommonUtils.combineHash(result, configuration)
        result = CommonUtils.combineHash(result, changeListener)
        return result
    }
}
