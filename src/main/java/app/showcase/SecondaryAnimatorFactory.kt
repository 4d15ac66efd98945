/*
 * Each invocation builds a new, unstarted int animator with no values yet. Its frames push the
 * animated value into the bar's secondary progress through invokeSuperSetSecondaryProgress.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

class SecondaryAnimatorFactory(
    private val progressBar: TalrerelProgressBar
) : () -> Any {

    override fun invoke(): ValueAnimator =
        ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.getInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                progressBar.invokeSuperSetSecondaryProgress(animation.animatedValue as Int)
            }
        }
}
