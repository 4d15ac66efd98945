/*
 * Both constants behave the same, dismissing the dialog whatever button was pressed; they differ
 * only as distinct listener values.
 */
package app.cart.controller

import android.content.DialogInterface

/**
 * Confirmation of the information dialogs (furniture limit reached, project saved): the message
 * has been read, so the dialog closes.
 */
internal enum class DefaultConfirmAction : (DialogInterface, Int) -> Unit {
    FURNITURE_LIMIT,
    PROJECT_SAVED;

    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
