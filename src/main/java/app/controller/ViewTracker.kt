package app.controller

import android.view.View

/**
 * Listen to changes of view focus and retrieve focused view.
 */
interface ViewTracker {
    /** Focused views. */
    val focusedViews: Set<View>?

    /** Set focused [view]. */
    fun setFocusedView(view: View)

    /** Input views kept for reuse by the search panel. */
    val itemViews: MutableSet<View>

    /** Give [view] back for reuse. */
    fun returnView(view: View) {
        itemViews.add(view)
    }
}
