/*
 * Sends the tools-opening action to the API client when clicked. The action is sent from within
 * the fragment's withView callback rather than directly from the click handler.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class ToolsOpeningClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // The views argument is not used; only this constant is sent.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_TOOLS_OPENING)
            }
        })
    }
}
