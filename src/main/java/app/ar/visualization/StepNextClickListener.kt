/*
 * Click listener for the help bubble's next button. Each click hands its page to a new
 * HelpStepHandler, which runs through the fragment's withView.
 */
package app.ar.visualization

import android.view.View
import app.catalog.actions.VisualizationHelpLoader
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

internal class StepNextClickListener(
    val fragment: VisualizationMainFragment,
    val step: VisualizationHelpLoader.HelpPage?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.withView(HelpStepHandler(fragment, step))
    }
}
