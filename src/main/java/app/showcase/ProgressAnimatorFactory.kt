/*
 * Each invocation builds a new, unstarted int animator with no values yet. Its frames push the
 * animated value into the bar's primary progress through invokeSuperSetProgress.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

class ProgressAnimatorFactory(
    private val progressBar: TalrerelProgressBar
) : () -> Any {

    override fun invoke(): ValueAnimator =
        ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.getInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                progressBar.invokeSuperSetProgress(animation.animatedValue as Int)
            }
        }
}
