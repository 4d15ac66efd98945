package app.showcase

import android.view.View
import app.adapter.BaseItemAdapter
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType

/** Use to create a fade animation on a single View on demand. */
class FadeController(
    /** View to animate */
    val view: View
) {
    /**
     * True once a show has been requested and not yet consumed by runPendingDelayed.
     */
    private var pending = false

    /** Fades the view out after a 150ms delay if it is currently shown. */
    fun runPendingDelayed() {
        // Reads and clears the flag together, so a second call without a new show does nothing.
        val anim = pending
        pending = false

        // Only fade out if the view was shown.
        if (anim) {
            // The flag is already false here, so animateAlpha picks ALPHA_OUT after the 150 ms
            // delay.
            view.postDelayed({ animateAlpha(true) }, 150)
        }
    }

    /**
     * Direction comes from the pending flag at run time: ALPHA_IN while pending, ALPHA_OUT
     * otherwise. The argument only chooses animated or instant.
     */
    fun animateAlpha(entertain: Boolean) {
        // Animate out if the current action is not to animate in
        val animType = if (pending) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT

        val animation = AnimationBuilder(view, animType)
        animation.setAnimType(if (entertain) AnimationMode.ANIMATE else AnimationMode.INSTANT)
        animation.start()
    }

    /**
     * Fade in the view.
     *
     * @param animate whether or not the change should be animated
     */
    fun show(animate: Boolean = true) {
        // Repeated show calls while pending post one runnable only.
        val needsPost = !pending
        pending = true

        // Only post the animation if the view isn't already shown.
        if (needsPost) {
            view.post(FadeRunnable(this, animate))
        }
    }

    /**
     * Fade in the view, but only if there are no data items in the adapter.
     *
     * @param adapter adapter for the data set we're tracking
     * @param animate whether or not the change should be animated
     */
    fun showIfEmpty(adapter: BaseItemAdapter<*>, animate: Boolean = true) {
        // With a non-empty adapter nothing is posted and pending stays unchanged.
        if (adapter.getDataCount() == 0) {
            val needsPost = !pending
            pending = true

            // Only post the animation if the view isn't already shown.
            if (needsPost) {
                view.post(EmptyAdapterFadeRunnable(this, animate))
            }
        }
    }
}
