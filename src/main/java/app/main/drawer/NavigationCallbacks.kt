/*
 * Declares drawer controls for opening, closing and fetching the drawer item, which may be null.
 */
package app.main.drawer

import app.controller.RecapScreen

interface NavigationCallbacks {
    /**
     * Open navigation drawer.
     */
    fun openDrawer()

    fun closeDrawer()

    fun getDrawerItem(): RecapScreen?
}
