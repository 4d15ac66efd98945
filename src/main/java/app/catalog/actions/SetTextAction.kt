/*
 * Callback that defers to ViewUtils.setTextWithAnimation, forwarding the view, text, duration,
 * fade flag and end action unchanged.
 */
package app.catalog.actions

import android.widget.TextView

class SetTextAction(
    private val view: TextView,
    private val sequence: CharSequence,
    private val duration: Long,
    private val fade: Boolean,
    private val onEnd: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        ViewUtils.setTextWithAnimation(view, sequence, duration, fade, onEnd)
    }
}
