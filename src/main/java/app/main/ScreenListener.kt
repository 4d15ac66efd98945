package app.main

import app.controller2.AppImplementation

/**
 * A screen registered on the activity through MainView.addListener. The activity keeps them
 * sorted by priority and asks each in turn to refresh, to allow going back and to handle a key.
 */
interface ScreenListener : Comparable<ScreenListener> {

    fun getPriority(): Int

    fun setPriority(priority: Int)

    fun refresh(vararg refreshables: AppImplementation.MenuSection)

    /** False keeps the activity from going back. */
    fun allowBack(): Boolean

    /** True for a screen shown in the drawer. */
    val isInDrawer: Boolean

    /** Handles the back key while the drawer is open; true when it was consumed. */
    fun handleDrawerBack(): Boolean

    /** Handles the back key; true when it was consumed. */
    fun handleBack(): Boolean

    /** True when this screen handles the given key. */
    fun matches(key: Any): Boolean

    override fun compareTo(other: ScreenListener): Int = getPriority().compareTo(other.getPriority())
}
