/*
 * Makes a linear RecyclerView lay out a full extra screen of items before and after the visible
 * range.
 */
package com.talrerel.osmose.android.util.recycler

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Linear layout manager that lays out one extra page of items beyond the visible area, so the
 * views just off screen are already bound when the list scrolls to them.
 */
class LayoutManagerCachingLinear(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // The page is the list's own size along its scroll axis, so a vertical list 1200 pixels
        // tall adds 1200 pixels at each end.
        val page = if (orientation == RecyclerView.VERTICAL) height else width
        // Index 0 is the space before the start, index 1 the space after the end.
        extraLayoutSpace[0] = page
        extraLayoutSpace[1] = page
    }
}
