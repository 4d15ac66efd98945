/*
 * Supplies one of three search-panel text labels on demand, chosen by index: advanced, apply or
 * reset.
 */
package app.controller

import android.widget.TextView
import com.talrerel.osmose.android.jcbordelet.R

/** Lookup lambda for [SearchScreen.SearchPanel] [TextView] children. */
class SearchPanelTextViewLookup(val index: Int, val panel: Any) : () -> TextView {
    // region () -> TextView ---------------------------------------------------------------------------------------------

    override fun invoke(): TextView {
        // Each call looks the view up again rather than caching it. Index 0 gives the advanced
        // label, and any index past 2 throws NullPointerException.
        return when (index) {
            0 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_advanced) as TextView
            1 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_apply) as TextView
            2 -> (panel as SearchScreen.SearchPanel<*, *>).findView(R.id.string_search_reset) as TextView
            else -> throw NullPointerException()
        }
    }
}
