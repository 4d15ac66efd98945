/*
 * Supplies one of four search-panel layout views on demand, chosen by index, for use as a deferred
 * view lookup.
 */
package app.controller

import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

/** Lookup lambda for [SearchScreen.SearchPanel] [View] children. */
class SearchPanelViewLookup(val index: Int, val panel: Any) : () -> View {
    // region () -> View -------------------------------------------------------------------------------------------------

    override fun invoke(): View {
        // Index 0 is the buttons bar, 1 the outer background, 2 the container and 3 the inner
        // background. Any other index throws NullPointerException, and the view is found again on
        // every call.
        return when (index) {
            0 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_buttons)
            1 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_background)
            2 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_container)
            3 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_innerbackground)
            else -> throw NullPointerException()
        }
    }
}
