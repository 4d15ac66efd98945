/*
 * Factory for a one-button information dialog: title, message and positive text travel in the
 * fragment's arguments bundle, which Android keeps across fragment recreation, and CancelButtonKey
 * is stored as false.
 */
package app.quote.sender

import android.os.Bundle

class InfoDialog : ConfirmationDialogFragment() {

    companion object {
        fun newInstance(title: String,
                        message: String,
                        positiveText: String) : InfoDialog {
            val instance = InfoDialog()

            val args = Bundle()
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)
            args.putBoolean("CancelButtonKey", false)

            instance.arguments = args

            return instance
        }
    }

}
