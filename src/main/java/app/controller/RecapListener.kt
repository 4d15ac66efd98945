package app.controller

/**
 * Callbacks raised while a recap is sent, closed or refreshed.
 */
interface RecapListener {
    /** Sent action has been made. */
    fun onRecapSent()

    /** Recap has been closed. */
    fun onRecapClosed()

    /** Show loading indicator. */
    fun setLoading(yes: Boolean)

    /** Refresh. */
    fun onRecapRefresh()
}
