/*
 * Sets the text with buffer type SPANNABLE when the sequence is a Spannable, so the view keeps it
 * as one, and with NORMAL otherwise.
 */
package app.catalog.actions

import android.text.Spannable
import android.widget.TextView

class SetSpannableTextAction(
    private val sequence: CharSequence,
    private val view: TextView
) : () -> Unit {
    override fun invoke() {
        when (sequence) {
            is Spannable -> view.setText(sequence, TextView.BufferType.SPANNABLE)
            else -> view.setText(sequence, TextView.BufferType.NORMAL)
        }
    }
}
