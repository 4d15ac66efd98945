/*
 * Forwards any click to the app controller's API client as the ADD_FURNITURE action.
 */
package app.ar.visualization

import android.view.View
import app.controller2.AppController
import app.view.ActionListener

internal object AddFurnitureClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        AppController.apiClient.onAction(ActionListener.Action.ADD_FURNITURE)
    }
}
