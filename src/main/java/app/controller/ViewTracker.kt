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
}
