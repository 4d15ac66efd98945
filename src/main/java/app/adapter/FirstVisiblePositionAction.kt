package app.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseContent

/**
 * Passes the position of the first completely visible item of the recycler view given by
 * `layout` to `consumer`.
 */
internal class FirstVisiblePositionAction(
    private val layout: (BaseContent) -> RecyclerView,
    private val consumer: (Int) -> Unit
) :
    (BaseContent) -> Unit {
    /**
     * Fails with `ClassCastException` unless the layout manager is a `LinearLayoutManager`; `-1`
     * is passed when no item is fully visible.
     */
    override fun invoke(content: BaseContent) = consumer(
        (layout(content).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    )
}
