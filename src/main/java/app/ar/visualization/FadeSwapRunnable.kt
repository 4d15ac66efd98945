package app.ar.visualization

import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType

/**
 * Fades out the visible view, and fades in the hidden one.
 * @param views Views to animate.
 */
internal class FadeSwapRunnable(private val views: ArLoadingHelpHolder) : Runnable {
    override fun run() {
        // The alpha-out is reversed before it starts. Both views must be non-null.
        AnimationBuilder(views.views.waitingView!!, AnimationType.ALPHA_OUT).apply {
            reversed = true
            start()
        }
        AnimationBuilder(
            views.views.buttonView!!,
            AnimationType.ALPHA_IN
        ).start()
    }
}
