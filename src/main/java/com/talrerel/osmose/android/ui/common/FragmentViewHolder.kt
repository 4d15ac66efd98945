/*
 * Base holder for a fragment's views that routes BaseContent's release callback to clear(), so
 * subclasses drop their view references in one place.
 */
package com.talrerel.osmose.android.ui.common

import android.os.Bundle
import android.view.View
import app.showcase.BaseContent

/**
 * View holder of a fragment's content: it can drop what it keeps of its views when they are
 * released, and save its own state.
 */
open class FragmentViewHolder(root: View) : BaseContent(root) {

    /** Drops what the holder keeps of its views; runs when the views are released. */
    open fun clear() {}

    /** Saves the holder's own state into the given bundle. */
    open fun saveState(bundle: Bundle?) {}

    /**
     * Subclasses override clear rather than this hook.
     */
    override fun onRelease() {
        clear()
    }
}
