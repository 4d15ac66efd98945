package app.listener

import app.menu.model.NavigationItem

/**
 * Implementation for [NavigationItem] selection event.
 */
interface ModelListener {
    /**
     * Called with the selected navigation item; it may be null.
     */
    fun onModelSelected(mdi: NavigationItem?)
}
