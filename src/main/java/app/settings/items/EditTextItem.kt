/*
 * Settings row for editable text, single-line or multi-line, whose text is read by value(context).
 * The wrapping changeListener first hands the new text to the caller's listener and then reads
 * value again. As a result, text shows what the source returns after the change, not what was
 * typed. refresh reads it again on a context change.
 */
package app.settings.items

import android.content.Context
import app.common.CommonUtils

/**
 * Settings item allowing the modification of a [String] value.
 */
class EditTextItem(
    initContext: Context,
    order: Int,
    val label: String,
    val multiline: Boolean,
    val value: (context: Context) -> String,
    changeListener: (context: Context, text: String) -> Unit
) : SettingItem(SettingItemType.EDIT_TEXT, order) {

    /**
     * Selects the value to display.
     */
    var text: String = value(initContext)

    /**
     * Handles the value modification and forces value update.
     */
    val changeListener: (context: Context, text: String) -> Unit = { context, newValue ->
        changeListener(context, newValue)
        this.text = this.value(context)
    }

    override fun refresh(context: Context) {
        this.text = value(context)
    }

    /**
     * multiline is not part of equality, and value is compared by reference.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is EditTextItem) {
            return false
        }
        result = result and (label == other.label)
        result = result and (value === other.value)
        result = result and (changeListener == other.changeListener)
        return result
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = CommonUtils.combineHash(result, label)
        result = CommonUtils.combineHash(result, value)
        result = CommonUtils.combineHash(result, changeListener)
        return result
    }
}
