/*
 * Requests a models export for the current item when clicked. It forwards a fixed action to the
 * API client inside the fragment's withView callback.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class ExportModelsCurrentClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // Only the current-scope constant distinguishes this from
                // ExportModelsClickListener.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_EXPORT_MODELS_CURRENT)
            }
        })
    }
}
