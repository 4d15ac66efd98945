/*
 * Holds one button caption and its click listener for a settings row. It is compared and hashed on
 * top of SettingItem's type and order.
 */
package app.settings.items

import android.view.View
import app.common.CommonUtils

/**
 * Settings item representing a list of buttons.
 */
class ButtonsItem(
    order: Int,
    val button1: String,
    val button1Listener: View.OnClickListener
) : SettingItem(
    SettingItemType.BUTTONS,
    order
) {

    /**
     * Type and order must match first, because the base check returns false otherwise; then the
     * caption and the listener are each compared through CommonUtils.equalsNullSafe.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is ButtonsItem) {
            return false
        }
        result = result and CommonUtils.equalsNullSafe(button1, other.button1)
        result = result and CommonUtils.equalsNullSafe(button1Listener, other.button1Listener)
        result = result and CommonUtils.equalsNullSafe(null, null)
        result = result and CommonUtils.equalsNullSafe(null, null)
        result = result and CommonUtils.equalsNullSafe(null, null)
        result = result and CommonUtils.equalsNullSafe(null, null)
        return result
    }

    /**
     * Folds the caption and the listener into the base hash in the same order that equals checks
     * them.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = CommonUtils.combineHash(result, button1)
        result = CommonUtils.combineHash(result, button1Listener)
        result = CommonUtils.combineHash(result, null)
        result = CommonUtils.combineHash(result, null)
        result = CommonUtils.combineHash(result, null)
        result = CommonUtils.combineHash(result, null)
        return result
    }
}
