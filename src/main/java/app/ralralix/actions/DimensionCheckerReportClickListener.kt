/*
 * Sends the dimension checker report action for all items to the API client when clicked. The
 * action is sent only from inside the fragment's withView callback, not directly from the click.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class DimensionCheckerReportClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // The views passed in are not read; only the fixed action constant is sent.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_REPORT_DIMENSION_CHECKER_ALL)
            }
        })
    }
}
