/*
 * Switches the config point controller to NO_TOOLBOX mode, whichever view was clicked.
 */
package app.configurator.chooser

import android.view.View
import app.configuration.ConfigPointView
import app.controller2.AppController

object NoToolboxClickListener : View.OnClickListener {

  override fun onClick(view: View) {
    AppController.apiClient().configPointController()
      .setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX)
  }

}
