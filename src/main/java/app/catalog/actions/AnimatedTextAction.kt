/*
 * Sets the text on the main thread, directly when already there or by posting it to the view
 * otherwise, then starts an alpha-in animation with the given duration and end action.
 */
package app.catalog.actions

import android.os.Looper
import android.widget.TextView

class AnimatedTextAction(
    private val view: TextView,
    private val sequence: CharSequence,
    private val duration: Long,
    private val onEnd: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        val setText = SetSpannableTextAction(sequence, view)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setText()
        } else {
            view.post(Runnable(setText))
        }
        // This starts at once, so a posted text change can land after the fade has begun.
        val animator = AnimationBuilder(view, AnimationType.ALPHA_IN, null)
        animator.duration = duration
        animator.endAction = onEnd
        animator.start()
    }
}
