/*
 * Opens search for a view holder by running SearchButtonsSetup with showSearch set to true, then
 * shows the controller's progress.
 */
package app.chooser.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

class OpenSearch(val owner: ChooserNavigation_Base) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {
    override fun invoke(searchViewHolder: ChooserNavigation_Base.SearchViewHolder) {
        owner.withView(SearchButtonsSetup(owner, true))
        owner.chooserController!!.showProgress()
    }
}
