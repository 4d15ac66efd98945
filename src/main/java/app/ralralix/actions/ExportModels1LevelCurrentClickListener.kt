/*
 * Requests a one-level models export for the current item when clicked. It routes a fixed action
 * to the API client through the fragment's withView callback.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class ExportModels1LevelCurrentClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // This is the same call as the all-items listener, with the current-scope
                // constant.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT)
            }
        })
    }
}
