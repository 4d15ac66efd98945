package app.listener

import d.a.a.a.o.model.NavigationItem

/**
 * Implementation for [NavigationItem] selection event.
 */
interface ModelListener {
    /**
     * Called with the selected navigation item.
     */
    fun onNavigationItemSelected(item: NavigationItem)
}
