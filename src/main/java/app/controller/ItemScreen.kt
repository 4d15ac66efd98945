package app.controller

import app.catalog.actions.AnimationDirection

/**
 * Display item of type [ITEM].
 */
interface ItemScreen<ITEM> {
    /**
     * Display item of type [ITEM] and direction [AnimationDirection].
     */
    fun bindItem(item: ITEM, direction: AnimationDirection?)

    /**
     * @return true if view is empty, false otherwise.
     */
    fun isEmpty(): Boolean

    /** Remove item views. */
    fun clearItems()

    /** Told the items shown, root first, each time the navigation changes. */
    fun onNavigationChanged(newNavigation: ArrayList<ITEM>) {}
}
