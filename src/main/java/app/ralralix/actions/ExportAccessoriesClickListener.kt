/*
 * Requests an accessories export for all items when clicked. The request goes through the
 * fragment's withView callback to the shared API client as a fixed action.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class ExportAccessoriesClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // Only the action constant varies between these export listeners.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_EXPORT_ACCESSORIES_ALL)
            }
        })
    }
}
