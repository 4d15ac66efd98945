/*
 * Runs an optional callback when a translation animator ends, and detaches itself from that
 * animator on end or cancel. A cancel only detaches it; the callback runs only from
 * onAnimationEnd.
 */
package app.catalog.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

internal class TranslationXListener(private val animator: ObjectAnimator, private val callback: (() -> Unit)?) :
    AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        if (callback != null) {
            callback.invoke()
        }
    }
}
