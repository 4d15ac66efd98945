/*
 * A chooser menu entry for one configuration tab, optionally narrowed to a single part group. Its
 * title and icon are fixed when it is built: the title is the group's name when a group is given
 * and the configuration's title otherwise, and the icon depends only on whether the tab is
 * ACCESSORIES. Ordering, identity and hashing all use the same two values, the tab type and the
 * selected group.
 */
package app.chooser.items

import app.common.CommonUtils
import app.configurator3.compareNullable
import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.android.jcbordelet.R

class ConfigurationMenuItem(chooserConfiguration: ChooserConfiguration, val selection: PartGroup?) : ChooserMenuItem(kind = ChooserMenuItem.ItemKind.CONFIGURATION) {
    val option = chooserConfiguration.type;
    /**
     * A null selection, or a selection with a null name, falls back to the configuration's own
     * title.
     */
    private val title = selection?.name ?: chooserConfiguration.title

    private val iconResId =
            when (option) {
                ChooserTab.ACCESSORIES -> R.drawable.ic_config_accessories
                else -> R.drawable.ic_config_shades
            }

    /**
     * With no selection this is 0, so a maintainer cannot tell "no group" apart from a group whose
     * id is 0 by this value alone.
     */
    val valueId: Long = selection?.id ?: 0

    override fun getIconResId(): Int? = iconResId

    override fun getTitle(): String? = title

    /**
     * Items of another class are ordered by their kind's baseOrder. Configuration items are
     * ordered first by tab and then by selection through compareNullable.
     */
    override fun compareSameKind(other: ChooserMenuItem): Int {
        if (other !is ConfigurationMenuItem)
            return this.kind.baseOrder.compareTo(other.kind.baseOrder)

        val optionCompare = this.option.compareTo(other.option)
        return when {
            optionCompare != 0 -> optionCompare
            else -> compareNullable(this.selection, other.selection)
        }
    }

    override fun isSameItem(other: ChooserMenuItem): Boolean {
        if (other !is ConfigurationMenuItem)
            return false

        if (this.option != other.option)
            return false

        // Two items for the same tab match when both selections are null or when the PartGroup
        // equality holds.
        return this.selection == other.selection
    }

    /**
     * Hashes the same two fields that isSameItem compares.
     */
    override fun computeHash(): Int {
        var result = 0;
        result = CommonUtils.combineHash(result, option)
        result = CommonUtils.combineHash(result, selection)

        return result;
    }

    override fun toString(): String {
        return "$option  ${selection?.name}"
    }
}
