/*
 * Holds the targets and the onEmpty callback for a content loader. Invoking it passes
 * ApplyTargetsAction, which reads them back through this task, to the loader owner's withView.
 */
package app.chooser.search.content

import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ApplyTargetsTask(
        val targets: List<Optionable>,
        val onEmpty: () -> Unit,
        val chooser: Chooser_Base.ContentLoader,
        receiver: Chooser_Base.ChooserViewHolder
) : () -> Unit {
    override fun invoke() {
        chooser.owner.withView(ApplyTargetsAction(this))
    }
}
