/*
 * A chooser entry for one configurable target type. Its title and icon are resolved once, in the
 * constructor, from the given context. TARGET_SHADES_IN_APP_CONFIG gets the shades string and
 * icon, and every other type gets the options string and the accessories icon. Ordering, identity
 * and hash depend on the target type alone, so two entries with the same type count as one item.
 */
package app.chooser.items

import android.content.Context
import app.common.CommonUtils
import app.configuration.ConfigPoint
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

/**
 * The context is read only during construction and is not kept as a field.
 */
class TargetMenuItem(context: Context, val targetType: ConfigPoint.TargetType) : ChooserMenuItem(kind = ChooserMenuItem.ItemKind.CONFIGURABLE_TARGETS) {

    private val title =
            when (targetType) {
                ConfigPoint.TargetType.TARGET_SHADES_IN_APP_CONFIG -> context.getFlavorString(R.string.gamepad_shades)
                else -> context.getFlavorString(R.string.gamepad_options)
            }

    private val iconResId =
            when (targetType) {
                ConfigPoint.TargetType.TARGET_SHADES_IN_APP_CONFIG -> R.drawable.ic_config_shades
                else -> R.drawable.ic_config_accessories
            }

    override fun getIconResId(): Int? = iconResId

    override fun getTitle(): String? = title

    override fun compareSameKind(other: ChooserMenuItem): Int {
        if (other !is TargetMenuItem)
            return this.kind.baseOrder.compareTo(other.kind.baseOrder)

        // Entries of the same class are ordered by CommonUtils.compareNullSafe over their target
        // types, not by their titles.
        return CommonUtils.compareNullSafe(targetType, other.targetType)
    }

    override fun isSameItem(other: ChooserMenuItem): Boolean {
        if (other !is TargetMenuItem)
            return false

        // The title is ignored here. Two entries with the same type match even if they were built
        // with different contexts.
        return targetType == other.targetType
    }

    override fun computeHash(): Int {
        var result = 0;
        result = CommonUtils.combineHash(result, targetType)

        return result;
    }

    /**
     * Combines the resolved title with the raw enum name.
     */
    override fun toString(): String {
        return "$title ($targetType)"
    }
}
