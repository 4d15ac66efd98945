/*
 * Holds a label, a button caption and its click listener for one settings row. Equality and
 * hashing build on SettingItem's type-and-order check.
 */
package app.settings.items

import android.view.View
import androidx.annotation.ColorRes
import app.common.CommonUtils

/**
 * Settings item representing a label with a button.
 */
class ButtonWithLabelItem(
    order: Int,
    val label: String,
    val buttonText: String,
    val buttonListener: View.OnClickListener,
    val enabled: Boolean = true,
    @ColorRes val colorRes: Int = 0
) : SettingItem(
    SettingItemType.BUTTON_WITH_LABEL,
    order
) {

    /**
     * Equal only when SettingItem.equals already matches type and order, and label, button text
     * and listener all match; enabled and colorRes are not compared.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is ButtonWithLabelItem) {
            return false
        }
        result = result and (label == other.label)
        result = result and (buttonText == other.buttonText)
        result = result and (buttonListener == other.buttonListener)
        return result
    }

    /**
     * Hashes the same three fields that equals compares on top of the type-and-order hash, so
     * equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = CommonUtils.combineHash(result, label)
        result = CommonUtils.combineHash(result, buttonText)
        result = CommonUtils.combineHash(result, buttonListener)
        return result
    }
}
