/*
 * Shows a single-choice list read from the arguments and, on confirm, passes the item the user
 * tapped to the FormErrorListener's showError; the dialog closes either way.
 */
package app.quote.sender

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.form.FormErrorListener

class SortItemsDialog : ConfirmationDialogFragment() {
    var listener: FormErrorListener? = null


    /**
     * Stays null until the user taps a row; the preselected row alone never sets it, so confirming
     * untouched sends nothing.
     */
    private var selectedItem: String? = null


    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        @Suppress("UNCHECKED_CAST")
        val items = this.arguments!!.getSerializable("SORT_ITEMS_KEY") as ArrayList<String>
        val choices = items.toTypedArray()
        // Defaults to the first row when SELECTED_ITEM_KEY is absent.
        val selectedIndex = this.arguments!!.getInt("SELECTED_ITEM_KEY", 0)
        builder.setSingleChoiceItems(choices, selectedIndex, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, index: Int) {
                selectedItem = items[index]
            }
        })
    }



    override fun shouldDismissOnConfirm(): Boolean {
        val additionalListener = listener
        val item = selectedItem
        if (item != null && additionalListener != null) {
            additionalListener.showError(item)
        }
        return true
    }
}
