package app.chooser.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

/**
 * Runs against the search view holder; closes search by navigating the search hierarchy back, if
 * one exists.
 */
class HideSearchAction(val chooser: ChooserNavigation_Base) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {
    override fun invoke(searchViewHolder: ChooserNavigation_Base.SearchViewHolder) {
        // Does nothing when the search state has no item stack.
        chooser.searchState.itemsState?.navigateBack(true)
    }
}
