/*
 * Stateless close-button handler set by BadRatingClickListener; sends RATING_UNHAPPY_ACCEPT to the
 * app controller's API client.
 */
package app.quote.sender

import android.view.View
import app.controller2.AppController
import app.view.ActionListener.Action

object UnhappyAcceptClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.getApiClient().onAction(Action.RATING_UNHAPPY_ACCEPT)
    }
}
