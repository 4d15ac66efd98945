package app.controller

/**
 * Dismiss and refresh hooks for a screen.
 */
interface ScreenActions {
    /** On dismiss action. */
    fun onDismiss()
    /** Refresh. */
    fun onRefresh()
}
