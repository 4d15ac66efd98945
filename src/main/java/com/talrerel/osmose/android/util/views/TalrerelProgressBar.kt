/*
 * A progress bar that animates changes to progress and secondary progress toward their new values
 * instead of jumping. Each setter cancels its running animation and starts a new one from the
 * current value. The duration comes from the time since the previous call and the size of the
 * step. The animators' frames write through the superclass setters so they do not re-enter the
 * animated path. Animation can be switched off, and both animators are cancelled on detach.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

class TalrerelProgressBar : ProgressBar {
    private var lastProgressTime: Long = 0
    private var lastSecondaryProgressTime: Long = 0
    /**
     * Created on first use; while the superclass constructor runs the delegate is not yet set,
     * which is why the setters check animated before touching it.
     */
    private val progressAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            interpolator = Companion.interpolator
            // Calls the superclass setter directly; calling the override here would restart the
            // animation on every frame.
            addUpdateListener { super@TalrerelProgressBar.setProgress(it.animatedValue as Int) }
        }
    }
    private val secondaryProgressAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            interpolator = Companion.interpolator
            addUpdateListener { super@TalrerelProgressBar.setSecondaryProgress(it.animatedValue as Int) }
        }
    }
    private var animationDisabled = false
    // Still false while the superclass constructor runs, so early progress calls skip the animators
    private val animated = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animated) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    fun setAnimationEnabled(isAnimationEnabled: Boolean) {
        // Cancelling stops a running animation where it is, so the bar keeps its partway value
        // instead of reaching the last target.
        animationDisabled = !isAnimationEnabled
        if (animationDisabled && animated) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        if (animationDisabled || !animated) {
            super.setProgress(progress)
            return
        }
        // Cancel leaves the progress at the last animated frame, so getProgress below starts the
        // new animation from where the old one stopped.
        progressAnimator.cancel()
        progressAnimator.setIntValues(getProgress(), progress)
        val currentTime = System.currentTimeMillis()
        val currentProgress = getProgress()
        val maxProgress = getMax()
        // Moving backwards always takes the maximum of 500 ms.
        var dt = MAX_ANIMATION_DELAY
        if (currentProgress <= progress) {
            // Time since the previous call, clamped to 50..500 ms; the first call, with
            // lastProgressTime still zero, gives 500 and skips the scaling.
            dt = Math.min(Math.max(currentTime - lastProgressTime, MIN_ANIMATION_DELAY), MAX_ANIMATION_DELAY)
            if (dt < MAX_ANIMATION_DELAY) {
                // Scales by the step as a percentage of max, halved and at least 0.5: with max
                // 100, a step from 20 to 30 and 200 ms since the last call gives 200*10/5 = 400
                // ms; a step of 60 gives 66 ms; a step of 1 gives 4000, clamped to 500.
                dt =
                    (
                        dt * 10 / Math.max(
                            ((progress - currentProgress) * 100.toDouble() / maxProgress.toDouble())
                                    / 2, 0.5
                        )
                    ).toLong()
                dt = Math.min(Math.max(dt, MIN_ANIMATION_DELAY), MAX_ANIMATION_DELAY)
            }
        }
        progressAnimator.duration = dt
        // Stored on every call, so frequent updates shorten the next measured interval.
        lastProgressTime = currentTime
        progressAnimator.start()
    }

    @Synchronized
    override fun setSecondaryProgress(secondaryProgress: Int) {
        if (animationDisabled || !animated) {
            super.setSecondaryProgress(secondaryProgress)
            return
        }
        secondaryProgressAnimator.cancel()
        secondaryProgressAnimator.setIntValues(getSecondaryProgress(), secondaryProgress)
        val currentTime = System.currentTimeMillis()
        val currentSecondaryProgress = getSecondaryProgress()
        val maxProgress = getMax()
        var dt = MAX_ANIMATION_DELAY
        // Same duration rule as setProgress, with its own timestamp so the two progress values do
        // not affect each other's timing.
        if (currentSecondaryProgress <= secondaryProgress) {
            dt = Math.min(Math.max(currentTime - lastSecondaryProgressTime, MIN_ANIMATION_DELAY), MAX_ANIMATION_DELAY)
            if (dt < MAX_ANIMATION_DELAY) {
                dt =
                    (
                        dt * 10 / Math.max(
                            ((secondaryProgress - currentSecondaryProgress) * 100.toDouble() / maxProgress.toDouble())
                                    / 2, 0.5
                        )
                    ).toLong()
                dt = Math.min(Math.max(dt, MIN_ANIMATION_DELAY), MAX_ANIMATION_DELAY)
            }
        }
        secondaryProgressAnimator.duration = dt
        lastSecondaryProgressTime = currentTime
        secondaryProgressAnimator.start()
    }

    /** Sets the progress at once, bypassing the animation (animation frames of the animator factories). */
    fun invokeSuperSetProgress(value: Int) = super.setProgress(value)

    /** Sets the secondary progress at once, bypassing the animation. */
    fun invokeSuperSetSecondaryProgress(value: Int) = super.setSecondaryProgress(value)

    companion object {
        private const val MAX_ANIMATION_DELAY: Long = 500
        private const val MIN_ANIMATION_DELAY: Long = 50
        // One interpolator instance shared by the animators of every bar.
        private val interpolator = AccelerateDecelerateInterpolator()

        /** The interpolator every progress animation shares. */
        fun getInterpolator() = interpolator
    }
}
