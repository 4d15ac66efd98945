/*
 * When the animator ends, replaces the container's children with the given view and fades that
 * view in from alpha 0 to 1 over half the duration. view must be non-null and, as
 * ViewGroup.addView requires, must not already have a parent.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup

internal class ViewSwapListener(
    private val animator: ObjectAnimator,
    private val container: ViewGroup,
    private val view: View?,
    private val duration: Long
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Detaching first keeps the swap to a single run for this animator.
        animator.removeListener(this)
        container.removeAllViews()
        view!!.alpha = 0F
        container.addView(view)
        ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.ALPHA, view.alpha, 1f).setDuration(duration / 2).start()
    }
}
