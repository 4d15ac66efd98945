/*
 * Click handler that sends one of two report-all-possibilities actions to AppController's action
 * listener inside the fragment's runWithView block; the detailed variant is chosen when the
 * section's detailedReportSwitch is checked.
 */
package app.ralralix.actions

import android.view.View
import app.controller2.AppController
import app.view.ActionListener
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import com.talrerel.osmose.android.activities.fragments.RalralixFragment.RalralixViews

internal class ReportPossibilitiesClickListener(
    private val fragment: RalralixFragment,
    private val ralralixSection: RalralixViews
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.runWithView {
            // The switch is read when this block runs, not when the listener is built, so toggling
            // it affects the next click.
            AppController.actionListener()
                .onAction(
                    if (ralralixSection.detailedReportSwitch.isChecked) ActionListener.Action.RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED
                    else ActionListener.Action.RALRALIX_REPORT_POSSIBILITIES_ALL
                )
        }
    }
}
