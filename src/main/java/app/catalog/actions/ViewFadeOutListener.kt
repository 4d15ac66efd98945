/*
 * Detaches from the ObjectAnimator when it ends. If the animation is cancelled instead, the
 * listener also sets the view's alpha to 0, making the view fully transparent.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class ViewFadeOutListener(
    private val view: View,
    private val animator: ObjectAnimator
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
    }

    override fun onAnimationCancel(animation: Animator) {
        view.alpha = 0F
        animator.removeListener(this)
    }
}
