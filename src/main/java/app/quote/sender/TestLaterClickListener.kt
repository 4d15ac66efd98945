/*
 * Stateless click handler for the rating dialog's later button; sends RATING_TEST_LATER to the app
 * controller's API client.
 */
package app.quote.sender

import android.view.View
import app.controller2.AppController
import app.view.ActionListener.Action

object TestLaterClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.getApiClient().onAction(Action.RATING_TEST_LATER)
    }
}
