/*
 * Sends each click to the app's API client as the input of the button key fixed at construction,
 * whichever view was clicked.
 */
package app.configurator.buttons

import android.view.View
import app.configurator.buttons.ConfiguratorMenu.ButtonKey
import app.controller2.AppController

class ButtonClickListener(private val buttonKey: ButtonKey) : View.OnClickListener {
    override fun onClick(v: View) {
        AppController.apiClient.onAction(buttonKey.buttonInput)
    }
}
