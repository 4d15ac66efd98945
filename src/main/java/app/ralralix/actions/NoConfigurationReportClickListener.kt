/*
 * Sends the report for items without a configuration, covering all items, when clicked. It does
 * this from inside the fragment's withView callback.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class NoConfigurationReportClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_REPORT_NO_CONFIGURATION_ALL)
            }
        })
    }
}
