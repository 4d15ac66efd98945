/*
 * Requests a models export covering all items when clicked. It sends a fixed action to the API
 * client from the fragment's withView callback.
 */
package app.ralralix.actions

import android.view.View
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.controller2.AppController
import app.view.ActionListener

internal class ExportModelsClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        fragment.withView(object : (RalralixFragment.RalralixViews) -> Unit {
            override fun invoke(views: RalralixFragment.RalralixViews) {
                // The constant here differs from the one-level and possibilities variants.
                AppController.apiClient.onAction(ActionListener.Action.RALRALIX_EXPORT_MODELS_ALL)
            }
        })
    }
}
