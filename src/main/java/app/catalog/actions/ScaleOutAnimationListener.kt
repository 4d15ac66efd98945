/*
 * Chains a scale reset after an ObjectAnimator. When that animator ends, this listener detaches
 * and animates the view's scaleX and scaleY back to 1 over half the duration, then runs endAction.
 * A cancel at either stage snaps both scales to 1 and skips endAction.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class ScaleOutAnimationListener(
    private val view: View,
    private val animator: ObjectAnimator,
    private val durationMs: Long,
    private val endAction: (() -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        // This uses integer division, so a durationMs of 301 gives 150 ms.
        val scaleAnimator = ViewAnimators.animateValues(
            view,
            ViewAnimators.PropertyFloats(ViewAnimators.AnimatedProperty.SCALE_X, 1F),
            ViewAnimators.PropertyFloats(ViewAnimators.AnimatedProperty.SCALE_Y, 1F)
        ).setDuration(durationMs / 2)
        scaleAnimator.addListener(object : AnimatorListenerAdapter() {
            // Like the outer listener, the inner one detaches itself on both cancel and end.
            override fun onAnimationCancel(animation: Animator) {
                view.scaleX = 1F
                view.scaleY = 1F
                scaleAnimator.removeListener(this)
            }

            override fun onAnimationEnd(animation: Animator) {
                scaleAnimator.removeListener(this)
                endAction?.invoke()
            }
        })
        scaleAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator) {
        view.scaleX = 1F
        view.scaleY = 1F
        animator.removeListener(this)
    }
}
