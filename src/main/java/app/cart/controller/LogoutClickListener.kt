/*
 * Opens a logout confirmation dialog. The title and confirm button use the flavored log_out
 * string, the message warns with sentence_lost_data, and confirming runs the controller's
 * logoutListener. The dialog is shown on the bound activity's fragment manager under the LOGOUT
 * dialog tag.
 */
package app.cart.controller

import android.view.View
import app.configurator3.getFlavorString
import app.quote.sender.MessageDialog
import com.talrerel.osmose.android.jcbordelet.R

class LogoutClickListener(private val activity: SettingsController) : View.OnClickListener {
    override fun onClick(view: View) {
        val messageDialog =
            MessageDialog.newInstance(
                true,
                getFlavorString(activity, R.string.log_out),
                getFlavorString(activity, R.string.sentence_lost_data),
                getFlavorString(activity, R.string.log_out)
            )
        messageDialog.onConfirm = activity.logoutListener
        messageDialog.show(
            activity.activity!!.supportFragmentManager,
            SettingsController.DialogTag.LOGOUT.tag(activity)
        )
    }
}
