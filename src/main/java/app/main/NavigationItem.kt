package app.main

import app.controller2.AppImplementation

/**
 * Items compare to each other, so navigation lists can sort them.
 */
interface NavigationItem : Comparable<NavigationItem> {
    /**
     * True when the given item corresponds to this navigation entry.
     */
    fun matches(item: Any?): Boolean

    /** The item position in a navigation component. */
    var position: Int

    val isVisible: Boolean

    /** @return `true` if this item is displayed into navigation drawer. */
    fun isInDrawer(): Boolean

    val isEnabled: Boolean

    /**
     * Takes any number of menu sections.
     */
    fun setFilters(vararg sections: AppImplementation.MenuSection)

    /**
     * @return `true` if item should be rendered open.
     */
    val isOpen: Boolean
}
