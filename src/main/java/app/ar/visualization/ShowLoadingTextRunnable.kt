/*
 * Fades the fragment's loading view in with a message, or out without one, using a
 * fast-out-slow-in curve. This happens only while the fragment is resumed.
 */
package app.ar.visualization

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType

internal class ShowLoadingTextRunnable(
    private val fragment: ArVisualizationFragment,
    private val withText: Boolean,
    private val textResId: Int,
) : Runnable {
    override fun run() {
        if (fragment.isResumed) {
            if (withText) {
                // A resource id of 0 clears the text instead of looking up a string. When withText
                // is false the text is left untouched and the view fades out.
                fragment.loadingText!!.text = if (textResId == 0) null else fragment.getString(textResId)
            }
            val animation = AnimationBuilder(
                fragment.loadingView!!,
                if (withText) {
                    AnimationType.ALPHA_IN
                } else {
                    AnimationType.ALPHA_OUT
                },
                null
            )
            animation.setInterpolator(FastOutSlowInInterpolator())
            animation.start()
        }
    }
}
