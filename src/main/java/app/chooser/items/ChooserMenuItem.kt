/*
 * Abstract chooser menu entry whose ordering, equality and hash all start from its kind. compareTo
 * orders different kinds by baseOrder and leaves same-kind order to subclasses. equals and
 * hashCode are final and combine the kind with isSameItem and computeHash, so subclasses must keep
 * those two consistent.
 */
package app.chooser.items

import app.common.CommonUtils

/**
 * Items sort first by kind through baseOrder, so main menu (0) comes before configurable targets
 * (1) and configurations (2), whatever the enum declaration order.
 */
abstract class ChooserMenuItem(val kind: ItemKind) : Comparable<ChooserMenuItem> {
    enum class ItemKind(val baseOrder: Int) {
        /**
         * Sorting CONFIGURATION, MAIN_MENU and CONFIGURABLE_TARGETS items gives MAIN_MENU,
         * CONFIGURABLE_TARGETS, CONFIGURATION.
         */
        CONFIGURABLE_TARGETS(1), CONFIGURATION(2), MAIN_MENU(0)
    }

    /**
     * Both flags are plain mutable state and take no part in ordering, equality or hashing.
     */
    var selectable = false;
    var active = true;

    abstract fun getIconResId(): Int?
    abstract fun getTitle(): String?
    abstract fun compareSameKind(other: ChooserMenuItem): Int
    abstract fun isSameItem(other: ChooserMenuItem): Boolean

    /**
     * Subclasses only compare among their own kind, because differing kinds are settled here by
     * baseOrder.
     */
    override fun compareTo(other: ChooserMenuItem): Int =
            when {
                this.kind == other.kind -> compareSameKind(other)
                else -> kind.baseOrder.compareTo(other.kind.baseOrder)
            }

    /**
     * Final so that equality always means same kind plus isSameItem, matching hashCode which mixes
     * kind with computeHash.
     */
    final override fun equals(other: Any?): Boolean {
        // Check type
        if (other !is ChooserMenuItem)
            return false

        // Compare Kind
        if (this.kind != other.kind)
            return false

        // Compare rest of items
        if (!this.isSameItem(other))
            return false

        return true
    }

    final override fun hashCode(): Int {
        // Starts from 0 and folds in the kind first, then the subclass hash.
        var hash = 0
        hash = CommonUtils.combineHash(hash, kind)
        hash = CommonUtils.combineHash(hash, computeHash())
        return hash
    }

    abstract fun computeHash(): Int;
}
