/*
 * Factory for a confirmation dialog whose texts and destructive flag travel in the fragment's
 * arguments, so they outlive fragment recreation.
 */
package app.quote.sender

import android.os.Bundle

class MessageDialog : ConfirmationDialogFragment() {
    companion object Factory {
        fun newInstance(destructiveMode: Boolean, title: String, message: String, positiveText: String, negativeText: String? = null) : MessageDialog {
            val instance = MessageDialog()

            val args = Bundle()
            args.putBoolean("DestructiveModeKey", destructiveMode)
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)

            // A null negative text leaves the key absent instead of storing null.
            if (negativeText != null) {
                args.putString("NegativeTextKey", negativeText)
            }
            instance.arguments = args

            return instance
        }
    }
}
