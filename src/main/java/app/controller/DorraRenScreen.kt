package app.controller

import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem

/**
 * Screen that shows a loader and a list of parts to choose from.
 */
interface DorraRenScreen {
    /**
     * Refresh screen.
     */
    fun refresh()

    /**
     * Show loading indicator.
     */
    fun showLoader()

    /**
     * Hide loading indicator.
     */
    fun hideLoader()

    /**
     * Set parts to display.
     */
    fun setParts(parts: List<DorraRenItem>)

    /** Initialize selection. */
    fun clearSelection()
}
