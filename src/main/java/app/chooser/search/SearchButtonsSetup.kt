/*
 * Wires the search apply and reset buttons and, when showSearch is set, hides the search panel and
 * shows navigation instantly. Nothing runs once the chooser is no longer added.
 */
package app.chooser.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import app.catalog.actions.AnimationMode
import unnamed.ResetSearchClickListener

class SearchButtonsSetup(val chooser: ChooserNavigation_Base, val showSearch: Boolean) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {
    override fun invoke(viewHolder: ChooserNavigation_Base.SearchViewHolder) {
        if (chooser.isAdded) {
            if (chooser.searchState.flags.isEnabled) {
                // Apply gets code 0 and reset gets code 1, and both refer back to this setup.
                viewHolder.searchApplyBtn.setOnClickListener(ResetSearchClickListener(0, this))
                viewHolder.searchResetBtn.setOnClickListener(ResetSearchClickListener(1, this))
            }
            if (showSearch) {
                chooser.toggleSearchPanel(false, true)
                viewHolder.animateNavigation(true, AnimationMode.INSTANT)
            }
        }
    }
}
