/*
 * Scrolls only when the adapter holds the position and the fragment's state check passes. The
 * scroll is posted to the recycler view, so it runs on a later pass of the message queue and not
 * during this call.
 */
package app.adapter

import androidx.recyclerview.widget.RecyclerView
import app.catalog.actions.GetStateFunction
import app.catalog.actions.ScrollToPositionRunnable
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Scrolls the recycler view given by `block` to the given `position` when the `adapter` holds
 * enough items.
 */
internal class ScrollToPositionAction(
    private val position: Int,
    private val fragment: BaseFragment<*>,
    private val adapter: BaseItemAdapter<*>,
    private val block: (BaseContent) -> RecyclerView
) : (BaseContent) -> Unit {
    override fun invoke(content: BaseContent) {
        // Positions at or beyond the item count are skipped: position 5 with 5 items does nothing.
        if (position < adapter.currentItems.size) {
            val view = fragment.viewHolder
            val recyclerView = block(content)
            val stateFunction = GetStateFunction(view)
            // The same state function is also given to the runnable.
            if (stateFunction.invoke()) {
                recyclerView.post(ScrollToPositionRunnable(stateFunction, false, recyclerView, position, null))
            }
        }
    }
}
