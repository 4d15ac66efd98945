/*
 * Redraws the given animated view on every animation frame by invalidating it from the update
 * callback.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView

class InvalidateOnUpdate(
    private val view: TalrerelAnimatedView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) = view.invalidate()
}
