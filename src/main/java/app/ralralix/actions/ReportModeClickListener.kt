/*
 * Sends a report action for the current possibilities to the app's API client when a view is
 * clicked.
 */
package app.ralralix.actions

import android.view.View
import app.controller2.AppController
import app.view.ActionListener
import com.talrerel.osmose.android.activities.fragments.RalralixFragment

class ReportModeClickListener(
    private val fragment: RalralixFragment,
    private val reportOptions: RalralixFragment.RalralixViews
) : View.OnClickListener {
    override fun onClick(view: View) = fragment.withView {
        // The detailed-report switch's state at click time picks the detailed or plain action.
        AppController.apiClient.onAction(
            if (reportOptions.detailedReportSwitch.isChecked) ActionListener.Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED
            else ActionListener.Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT
        )
    }
}
