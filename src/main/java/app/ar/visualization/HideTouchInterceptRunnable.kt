/*
 * Cancels pending animations on the screen's occultation and touch-intercept views, plays the
 * given animation on the occultation view, and hides the touch-intercept view at once without
 * animating.
 */
package app.ar.visualization

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils

internal class HideTouchInterceptRunnable(private val controller: VisualizationScreen, private val animation: AnimationType) :
    Runnable {
    override fun run() {
        ViewUtils.cancelPendingAnimation(controller.occultationView)
        AnimationBuilder(controller.occultationView, animation).start()
        ViewUtils.cancelPendingAnimation(controller.touchInterceptView)
        controller.touchInterceptView.visibility = View.GONE
    }
}
