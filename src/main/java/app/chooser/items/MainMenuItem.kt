/*
 * The single main-menu entry in the chooser. Its shades flag only chooses the icon. Every
 * MainMenuItem compares as equal, counts as the same item and hashes from its kind alone, so two
 * instances that differ only in icon are treated as one entry.
 */
package app.chooser.items

import app.common.CommonUtils
import com.talrerel.osmose.android.jcbordelet.R

class MainMenuItem(shades: Boolean) : ChooserMenuItem(kind = ChooserMenuItem.ItemKind.MAIN_MENU) {
    private val iconResId =
            if (shades)
                R.drawable.ic_config_shades
            else
                R.drawable.ic_config_accessories

    override fun getIconResId(): Int? = iconResId

    /**
     * Has no title, so only the icon identifies it.
     */
    override fun getTitle(): String? = null

    override fun compareSameKind(other: ChooserMenuItem): Int {
        if (other !is MainMenuItem)
            return this.kind.baseOrder.compareTo(other.kind.baseOrder)

        return 0
    }

    /**
     * Any other MainMenuItem matches, whatever its shades flag.
     */
    override fun isSameItem(other: ChooserMenuItem): Boolean {
        if (other !is MainMenuItem)
            return false
        return true
    }

    override fun computeHash(): Int {
        var result = 0;
        result = CommonUtils.combineHash(result, kind)
        return result;
    }

    override fun toString(): String {
        return "Main menu"
    }
}
