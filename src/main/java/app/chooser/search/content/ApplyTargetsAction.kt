/*
 * Stores the task's targets as the search state's options when a controller and state exist. It
 * then runs the onEmpty callback and the loading view's pending delayed work.
 */
package app.chooser.search.content

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ApplyTargetsAction(val parent: ApplyTargetsTask) : (Chooser_Base.ChooserViewHolder) -> Unit {
    override fun invoke(viewHolder: Chooser_Base.ChooserViewHolder) {
        parent.chooser.owner.chooserController?.searchState?.options = parent.targets
        parent.onEmpty()
        viewHolder.loadingView.runPendingDelayed()
    }
}
