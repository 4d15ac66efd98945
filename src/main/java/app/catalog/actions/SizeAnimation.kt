/*
 * Resizes a view's height or width frame by frame for an expand or collapse described by an
 * ExpandViewAction. Intermediate frames set size plus sizeDelta times progress, never below 1
 * pixel. The final frame posts the switch to finalSize, the target visibility and endAction.
 * cancel jumps straight to finalSize and shows the overlay views instantly.
 */
package app.catalog.actions

import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Drives one expand or collapse step by step, resizing params.view along params.dimension from
 * size by sizeDelta.
 */
internal class SizeAnimation(val params: ExpandViewAction) : Animation() {
    /**
     * Guards the final frame, so its posted work runs once even if applyTransformation sees 1.0
     * again.
     */
    var startPending = true

    override fun cancel() {
        super.cancel()
        params.view.animation = null
        // dimension 0 resizes the height, any other value the width
        if (params.dimension == 0) {
            params.view.layoutParams.height = params.finalSize
        } else {
            params.view.layoutParams.width = params.finalSize
        }
        for (overlay in params.views) {
            AnimationBuilder(overlay, AnimationType.ALPHA_IN).setAnimType(AnimationMode.INSTANT).start()
        }
        params.view.requestLayout()
        // On cancel, targetVisibility applies only when the run started from size 0, whereas the
        // final frame checks minimum instead.
        if (params.size == 0) {
            params.view.visibility = params.targetVisibility
        }
    }

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1.0f) {
            if (startPending) {
                startPending = false
                params.view.post {
                    if (params.minimum <= 0) {
                        params.view.visibility = params.targetVisibility
                    }
                    if (params.dimension == 0) {
                        params.view.layoutParams.height = params.finalSize
                    } else {
                        params.view.layoutParams.width = params.finalSize
                    }
                    params.endAction?.invoke()
                }
            }
        } else {
            // E.g. size 0, sizeDelta 300 and time 0.5 give 150; a 0 result is raised to 1, so the
            // view never reaches zero mid-run.
            val size = (params.size + params.sizeDelta * interpolatedTime).toInt()
            val actualSize = Math.max(1, size)
            if (params.dimension == 0) {
                params.view.layoutParams.height = actualSize
                params.view.layoutParams = params.view.layoutParams
            } else {
                params.view.layoutParams.width = actualSize
            }
        }
        params.view.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
