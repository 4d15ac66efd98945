/*
 * Asks for a password and keeps the dialog open until it validates. The factory stores the texts
 * and a Serializable key in the arguments, and configureBuilder inflates the input field. On
 * confirm, the typed text goes to the FormField listener for validation.
 */
package app.quote.sender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.form.FormField
import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable

class PasswordDialog : ConfirmationDialogFragment() {
    companion object {
        fun newInstance(title: String,
                        message: String,
                        positiveText: String,
                        key: Serializable): PasswordDialog {

            val instance = PasswordDialog()

            val args = Bundle()
            args.putSerializable("DialogKey", key)
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)

            instance.arguments = args

            return instance
        }
    }


    /**
     * Validates the typed text and receives the dialog key on success; cleared in clearListeners.
     */
    var listener: FormField? = null


    private var input: EditText? = null


    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }



    override fun configureBuilder(builder: AlertDialog.Builder) {
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_password, null, false)
        input = root.findViewById<View>(R.id.fragment_password_dialog_input) as EditText

        builder.setView(root)
    }



    /**
     * Returning false keeps the dialog shown with a login-failure error; with no listener set,
     * every confirm ends here.
     */
    override fun shouldDismissOnConfirm(): Boolean {
        val additionalListener = listener
        if (additionalListener != null && additionalListener.validate(input?.text)) {
            input?.error = null
            // dialogKey must be non-null here or the !! throws.
            listener?.setValue(dialogKey!!)
            return true
        }

        input?.error = getString(R.string.sentence_fail_login)
        return false
    }
}
