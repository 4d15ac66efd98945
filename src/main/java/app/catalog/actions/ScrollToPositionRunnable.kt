/*
 * When run, scrolls a RecyclerView to a position only if the condition still holds at that moment,
 * and then calls onScrolled. Smooth mode snaps the target to the start edge. The instant mode
 * needs a LinearLayoutManager.
 */
package app.catalog.actions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollToPositionRunnable(private val condition: () -> Boolean, private val smoothScroll: Boolean, private val recyclerView: RecyclerView, private val position: Int, private val onScrolled: (() -> Unit)?) : Runnable {

    override fun run() {
        if (condition()) {
            if (smoothScroll) {
                val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                    // SNAP_TO_START on both axes serves vertical and horizontal lists alike.
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }

                    override fun getHorizontalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                smoothScroller.targetPosition = position
                recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
            } else {
                // Add an offset of 50 pixels
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 50)
            }
            // onScrolled runs as soon as a scroll is started, so it runs before a smooth scroll
            // finishes.
            onScrolled?.invoke()
        }
    }
}
