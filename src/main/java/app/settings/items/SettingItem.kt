package app.settings.items

import android.content.Context
import app.common.CommonUtils
import java.io.Serializable

/**
 * Base generic setting entry.
 */
abstract class SettingItem(
    val type: SettingItemType,
    val order: Int
) : Serializable, Comparable<SettingItem> {

    /**
     * Returns an enum value corresponding to this class for safe type casting.
     */
    enum class SettingItemType {
        BUTTONS,
        BUTTON_WITH_LABEL,
        DECIMAL,
        EDIT_TEXT,
        EMPTY,
        TALREREL,
        LICENSE,
        SEPARATOR,
        SLIDER,
        SPINNER,
        SUBTITLE,
        SWITCH,
        TEXT_VALUE,
        TITLE
    }

    /**
     * Informs of a change of context and forces value update.
     */
    open fun refresh(context: Context) {
    }

    /**
     * Orders items by their order value only, so items of different types with the same order
     * compare as equal here.
     */
    override fun compareTo(other: SettingItem): Int {
        return order.compareTo(other.order)
    }

    /**
     * Base equality is type plus order; subclasses add their own fields on top of this check.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (other != null && other is SettingItem) {
            if (type != other.type) {
                return false
            }
            result = order == other.order
        }
        return result
    }

    /**
     * Hashes the same two fields that equals compares, keeping equal items in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = 0
        result = CommonUtils.combineHash(result, type)
        result = CommonUtils.combineHash(result, order)
        return result
    }
}
