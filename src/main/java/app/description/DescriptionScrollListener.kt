package app.description

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** [RecyclerView.OnScrollListener] scrolling the description header. */
class DescriptionScrollListener(private val host: DescriptionHost) : RecyclerView.OnScrollListener() {
    /**
     * The layout manager must be a LinearLayoutManager, or the cast throws.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int/*unused*/, dy: Int) {
        host.runOnDescription {
            // Int.MIN_VALUE halves to a large positive shift, which scrollHeader clamps to 0,
            // returning the header to its origin.
            scrollHeader(dy.takeUnless {
                // Reset the header once the first item is fully visible
                (recyclerView.layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition() == 0
            } ?: Int.MIN_VALUE)
        }
    }
}
