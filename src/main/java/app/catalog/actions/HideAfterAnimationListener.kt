/*
 * Once the ObjectAnimator finishes, removes this listener, applies the given visibility value to
 * the view and then calls onEnd if present. A cancellation just removes the listener.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class HideAfterAnimationListener(
    private val animator: ObjectAnimator,
    private val view: View,
    private val visibility: Int,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        view.visibility = visibility
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
