/*
 * Stateless singleton click listener that sets the shared toolbox manager, reached through
 * AppController's API client, to NO_TOOLBOX mode.
 */
package app.ar.visualization

import android.view.View
import app.configuration.ConfigPointView
import app.controller2.AppController

object NoToolboxClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppController.getApiClient().getToolboxManager().setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX)
    }
}
