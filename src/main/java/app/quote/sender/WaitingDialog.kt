/*
 * Shows a waiting dialog whose message and cancelability come from fragment arguments. The
 * companion factories write a Bundle, onCreate reads it back, and configureBuilder inflates the
 * matching layout. When the dialog is cancelable, its cancel button sends a processing-stopped
 * action to the app.
 */
package app.quote.sender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.controller2.AppController
import app.view.ActionListener
import com.talrerel.osmose.android.jcbordelet.R

class WaitingDialog : ConfirmationDialogFragment() {

  private object WaitingCancelClickListener : View.OnClickListener {
    override fun onClick(view: View) {
      AppController.getApiClient().onAction(ActionListener.Action.PROCESSING_STOPPED)
    }
  }

  private var cancelable = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args: Bundle? = arguments
    if (args != null) {
      // These keys must match the ones written in newInstanceWithCancelable. Missing values give a
      // null message and a dialog that cannot be cancelled.
      message = args.getString("WaitingMessageKey", null)
      cancelable = args.getBoolean("WaitingCancelableKey", false)
    }

    // Applies the same flag to the fragment, so dismissing the dialog by cancelling follows the
    // argument too.
    setCancelable(cancelable)
  }

  /** Initialize the dialog builder. */
  override fun configureBuilder(builder: AlertDialog.Builder) {
    // get the view
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    // Only the cancelable layout is expected to hold the cancel button that is looked up below.
    val viewWaiting: View =
      inflater.inflate(
        if (cancelable) R.layout.dialog_waiting_cancelable else R.layout.dialog_waiting,
        null,
        false
      )
    val tv = viewWaiting.findViewById<View>(R.id.dialog_waiting_message) as TextView
    tv.setText(message)
    if (cancelable) {
      viewWaiting
        .findViewById<View>(R.id.dialog_waiting_cancel_button)
        .setOnClickListener(WaitingCancelClickListener)
    }
    builder.setView(viewWaiting)
  }

  companion object {

    @JvmStatic
    fun newInstance(title: String, message: String): WaitingDialog {
      // Factory for dialogs that can never be cancelled.
      return newInstanceWithCancelable(title, message, false)
    }

    @JvmStatic
    fun newInstanceWithCancelable(title: String?, message: String?, cancelable: Boolean): WaitingDialog {
      // create fragment
      val fragment = WaitingDialog()
      val args = Bundle()
      args.putString("TitleKey", title)
      args.putString("WaitingMessageKey", message)
      args.putBoolean("WaitingCancelableKey", cancelable)
      // Arguments are stored on the fragment, so onCreate reads them again each time the fragment
      // is created.
      fragment.arguments = args

      return fragment
    }
  }
}
