package app.main

import app.controller.NavigationScreen
import app.controller2.AppImplementation
import app.crash.report.ReportHandler
import app.drawer.BaseActivity

interface MainView : ReportHandler {
    /**
     * The click callback runs when the snackbar button is pressed; hideOnTouch dismisses it on
     * touch.
     */
    fun showSnackbar(
        message: String,
        length: Int = 0,
        buttonText: String? = null,
        onButtonClick: (() -> Unit)? = null,
        hideOnTouch: Boolean = false
    )

    /** The screen registered for the placement; the same as getRegisteredItem. */
    fun getTab(placement: NavigationScreen.ScreenPlacement): NavigationScreen? = getRegisteredItem(placement)
    fun getRegisteredItem(key: NavigationScreen.ScreenPlacement): NavigationScreen?
    fun refresh(vararg refreshables: AppImplementation.MenuSection)
    fun setContentTitle(title: CharSequence)
    fun navigateBack(forceClose: Boolean)
    fun addListener(listener: Any)
    fun removeListener(listener: Any)
    fun assignPriorities(): Int
    fun getActionBarMargin(): Int
    fun setContentToolbarBehavior(behavior: BaseActivity.ToolbarBehavior)
    fun isKeyHandled(key: Any): Boolean
    fun setMenuItemEnabled(itemId: Int, enable: Boolean)
    fun setToolbarBehavior(behaviors: BaseActivity.ToolbarBehavior)
    /** The toolbar's height margin; the same as getActionBarMargin. */
    fun getCurrentPosition(): Int = getActionBarMargin()
    /**
     * The toolbar behavior of the drawer's content; the same as setContentToolbarBehavior.
     */
    fun resetToolbarBehavior(behaviors: BaseActivity.ToolbarBehavior) = setContentToolbarBehavior(behaviors)
    /** True when a registered screen handles the key; the same as isKeyHandled. */
    fun isCurrent(item: Any?): Boolean = isKeyHandled(item!!)
    /**
     * Enables or disables a toolbar menu item; the same as setMenuItemEnabled.
     */
    fun setSelected(position: Int, animate: Boolean) = setMenuItemEnabled(position, animate)
    /** Unregisters a screen (a fragment calls it as it detaches); the same as removeListener. */
    fun addItem(item: Any?) = removeListener(item!!)
    /**
     * Takes any number of menu sections as a mask.
     */
    fun setFilters(vararg menuSectionMask: AppImplementation.MenuSection) = refresh(*menuSectionMask)
    fun setLoading(loading: Boolean)
    /** The title of the drawer's content; the same as setContentTitle. */
    fun setSubtitle(subtitle: CharSequence) = setContentTitle(subtitle)
    fun setToolbarVisible(visible: Boolean)
    fun setTitle(title: CharSequence)
    /** Registers a screen (a fragment calls it as it attaches); the same as addListener. */
    fun removeItem(item: Any?) = addListener(item!!)

    /** The priority rank given to a newly attached screen; the same as assignPriorities. */
    val selectedIndex: Int
        get() = assignPriorities()
}
