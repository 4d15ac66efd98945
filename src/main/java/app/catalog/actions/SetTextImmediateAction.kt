/*
 * Sets the text without animation, directly when already on the main looper, otherwise by posting
 * the change to the view.
 */
package app.catalog.actions

import android.os.Looper
import android.widget.TextView

class SetTextImmediateAction(
    private val view: TextView,
    private val sequence: CharSequence
) : () -> Unit {
    override fun invoke() {
        val setText = SetSpannableTextAction(sequence, view)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setText()
        } else {
            view.post(Runnable(setText))
        }
    }
}
