/*
 * Handles clicks on a search panel's buttons, chosen by index. The first two indices apply the
 * search. The third toggles simple mode and refreshes the fields behind a fade-out, rebuild and
 * expand-in animation. The fourth resets the panel.
 */
package app.controller

import android.view.View
import android.view.ViewGroup
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType

/** [View.OnClickListener] for [SearchScreen.SearchPanel]. */
class SearchPanelClickListener(val index: Int, val panel: Any) : View.OnClickListener {
    // region View.OnClickListener ---------------------------------------------------------------------------------------

    override fun onClick(view: View) {
        // The panel is cast again on each click, so an object that is not a SearchPanel throws
        // ClassCastException, and any index outside 0 to 3 throws.
        when (index) {
            0 -> (panel as SearchScreen.SearchPanel<*, *>).applySearch?.invoke()
            1 -> (panel as SearchScreen.SearchPanel<*, *>).applySearch?.invoke()
            2 -> {
                val searchPanel = panel as SearchScreen.SearchPanel<*, *>
                searchPanel.isSimpleMode = !searchPanel.isSimpleMode
                // Clears every pending callback and message on the panel's handler before the
                // fields are rebuilt.
                searchPanel.uiHandler.removeCallbacksAndMessages(null)
                // Fixes the grid at its measured height so it keeps its size while fading out,
                // until the rebuild.
                searchPanel.gridLayout.layoutParams.height = searchPanel.gridLayout.height;

                // update title/buttons
                searchPanel.updateTitle(true)

                // animate reset
                AnimationBuilder(searchPanel.gridLayout, AnimationType.ALPHA_OUT)
                    .reversed().onEnd {
                        searchPanel.rebuildFields()
                        searchPanel.fillFieldValues()
                        // Restores wrap-content so the rebuilt fields set the height that the
                        // expand animation grows to.
                        searchPanel.gridLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        AnimationBuilder(searchPanel.gridLayout, AnimationType.EXPAND_HEIGHT).start()
                        AnimationBuilder(searchPanel.gridLayout, AnimationType.ALPHA_IN).start()
                    }.start()
            }
            // Unlike applySearch above, reset is force-unwrapped, so a panel without a reset
            // action throws here.
            3 -> (panel as SearchScreen.SearchPanel<*, *>).reset!!.invoke()
            else -> throw NullPointerException()
        }
    }
}
