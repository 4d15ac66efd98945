/*
 * Detaches itself from its AnimatorSet on either end or cancel. The optional onEnd runs only from
 * onAnimationEnd, never from a cancel.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

class AnimationEndCallbackAlt(
    private val animatorSet: AnimatorSet,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animatorSet.removeListener(this)
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        animatorSet.removeListener(this)
    }
}
