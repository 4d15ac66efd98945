package app.ar.visualization

import android.view.View
import app.controller.toolbox.ToolboxManager
import app.controller2.AppController

/**
 * Stateless, so one shared instance serves every view.
 */
object NoToolboxClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppController.instance.toolboxManager().setToolboxMode(ToolboxManager.ToolboxMode.NO_TOOLBOX)
    }
}
