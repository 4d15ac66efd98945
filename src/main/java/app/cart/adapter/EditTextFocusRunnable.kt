/*
 * Runnable that binds an edit-text row to its change listener and can also focus that row. It does
 * so only when the row's position equals the settings adapter's pending selectedPosition. In that
 * case it clears the pending selection first, so only one run per pending position focuses the
 * field. After a 200 ms delay it then requests focus and shows the soft keyboard.
 */
package app.cart.adapter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.settings.items.EditTextItem

internal class EditTextFocusRunnable(
    val owner: SettingsAdapter.SettingsItem,
    private val holder: SettingsAdapter.SettingsViewHolder,
    private val listenerSource: EditTextItem,
    private val position: Int
) :
    Runnable {
    override fun run() {
        // holder.editText must be set here; the !! throws a NullPointerException for a row without
        // an edit text.
        val editText = holder.editText!!
        editText.setEditTextListener(listenerSource.changeListener)
        val selectedPosition = owner.outer.selectedPosition
        // Focus the field and show the keyboard once for the pending position
        if (selectedPosition != null && selectedPosition == position) {
            owner.outer.selectedPosition = null
            holder.editText!!.postDelayed(
                {
                    // This check runs again after the delay because the row may have been hidden
                    // or recycled in the meantime.
                    if (holder.editText!!.isShown) {
                        holder.editText!!.requestFocus()
                        val view: View? = holder.editText
                        if (view != null) {
                            val imm = view.context
                                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(view, 1)
                        }
                    }
                },
                200
            )
        }
    }
}
