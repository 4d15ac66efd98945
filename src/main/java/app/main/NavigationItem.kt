package app.main

import app.controller2.AppImplementation

/**
 * Items compare to each other, so navigation lists can sort them.
 */
interface NavigationItem : Comparable<NavigationItem> {
    /**
     * True when the given key corresponds to this navigation entry.
     */
    fun matches(key: Any): Boolean

    /** True when this entry handles the given key. */
    fun matchesKey(key: Any): Boolean

    /** The item position in a navigation component. */
    var position: Int

    fun isVisible(): Boolean

    /** @return `true` if this item is displayed into navigation drawer. */
    fun isInDrawer(): Boolean

    fun isEnabled(): Boolean

    /** True when this entry consumes the back key in the open drawer. */
    fun handlesBackPress(): Boolean

    fun isFullScreen(): Boolean

    fun isNavigable(): Boolean

    /** @return `false` to keep the activity from going back; the same as isNavigable. */
    fun allowBack(): Boolean = isNavigable()

    /** True when this entry, in the open drawer, consumes the back key; the same as handlesBackPress. */
    fun handleDrawerBack(): Boolean = handlesBackPress()

    /** True when this entry, outside the drawer, consumes the back key; the same as isEnabled. */
    fun handleBack(): Boolean = isEnabled()

    /**
     * Takes any number of menu sections.
     */
    fun setFilters(vararg sections: AppImplementation.MenuSection)

    /**
     * @return `true` if item should be rendered open.
     */
    val isOpen: Boolean
}
