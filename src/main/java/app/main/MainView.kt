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
    fun getCurrentPosition(): Int
    /**
     * Reverses a behavior set earlier through setToolbarBehavior.
     */
    fun resetToolbarBehavior(behaviors: BaseActivity.ToolbarBehavior)
    fun isCurrent(item: Any?): Boolean
    /**
     * When animate is true, the change of selection is animated.
     */
    fun setSelected(position: Int, animate: Boolean)
    fun addItem(item: Any?)
    /**
     * Takes any number of menu sections as a mask.
     */
    fun setFilters(vararg menuSectionMask: AppImplementation.MenuSection) = refresh(*menuSectionMask)
    fun setLoading(loading: Boolean)
    fun setSubtitle(subtitle: CharSequence)
    fun setToolbarVisible(visible: Boolean)
    fun setTitle(title: CharSequence)
    fun removeItem(item: Any?)

    val selectedIndex: Int
}
