/*
 * Shows a toast through MainView.showToast, but only when the given context is a MainView. Any
 * other context shows nothing.
 */
package app.parameters

import android.content.Context
import app.configurator3.showToast
import app.main.MainView
import app.toast.ToastPresenter

class MessagePresenter: ToastPresenter {

    override fun showMessage(context: Context, text: String, durationLong: Boolean) {
        if (context is MainView) {
            context.showToast(text, durationLong)
        }
    }

}
