/*
 * Applies the stored visibility to the view once the ObjectAnimator ends normally, detaching
 * itself first. A cancel only detaches, so the view keeps its current visibility.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class VisibilityEndListener(
    private val animator: ObjectAnimator,
    private val view: View,
    private val visibility: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        view.visibility = visibility
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
