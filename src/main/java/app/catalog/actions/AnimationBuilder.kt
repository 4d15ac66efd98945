/*
 * Collects settings for one view animation through chainable setters, then start runs the
 * animation chosen by type. start can first wait for layout when delayed is set. startAfterDelay
 * then posts the run onto the view after delay milliseconds. runAnimation hands the settings to
 * ViewUtils or ViewAnimators helpers, or builds its own animators. onEnd is the single completion
 * callback for every type, and endAction is another name for it. A null view is passed through or
 * answered with an immediate onEnd for most types, but the collapse and expand types require a
 * non-null view.
 */
package app.catalog.actions

import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator

class AnimationBuilder(val view: View?, val type: AnimationType, onEnd: (() -> Unit)? = null) {
    /**
     * Length in milliseconds; BOUNCE gives its first scale only duration / 2, e.g. 100 ms of the
     * default 200.
     */
    @JvmField
    var duration = 200L
    /**
     * The FROM_SIDE types act only on INSTANT or ANIMATE and do nothing for any other mode.
     */
    @JvmField
    var animType: AnimationMode = AnimationMode.ANIMATE
    /**
     * Read only by the slide, ALPHA_OUT and collapse types; every other type ignores it.
     */
    @JvmField
    var reversed = false
    /**
     * Has no chainable setter and is set directly; when true, start waits for
     * ViewUtils.runAfterLayout before the delay begins.
     */
    @JvmField
    var delayed = false
    /**
     * Milliseconds to wait; zero or negative runs at once without posting to the view.
     */
    @JvmField
    var delay = 0L
    /**
     * Null leaves the choice to the helper; the FROM_SIDE types then fall back to
     * DecelerateInterpolator and BOUNCE keeps its animator's own.
     */
    @JvmField
    var interpolator: TimeInterpolator? = null
    @JvmField
    var onEnd: (() -> Unit)? = onEnd
    /**
     * Reads and writes the same onEnd field, so assigning either name replaces the one callback.
     */
    var endAction: (() -> Unit)?
        get() = onEnd
        set(value) { onEnd = value }

    fun reversed(): AnimationBuilder {
        this.reversed = true
        return this
    }

    fun onEnd(block: () -> Unit): AnimationBuilder {
        this.onEnd = block
        return this
    }

    fun setInterpolator(interpolator: TimeInterpolator): AnimationBuilder {
        this.interpolator = interpolator
        return this
    }

    fun setAnimType(animType: AnimationMode): AnimationBuilder {
        this.animType = animType
        return this
    }

    fun setDelay(delay: Long): AnimationBuilder {
        this.delay = delay
        return this
    }

    fun setDuration(duration: Long): AnimationBuilder {
        this.duration = duration
        return this
    }

    fun start() {
        if (delayed) {
            ViewUtils.runAfterLayout(view) { startAfterDelay() }
        } else {
            startAfterDelay()
        }
    }

    /**
     * A positive delay posts through the view, so it needs a non-null view and runs on that view's
     * message queue.
     */
    fun startAfterDelay() {
        if (delay <= 0L) {
            runAnimation()
        } else {
            view!!.postDelayed({ runAnimation() }, delay)
        }
    }

    fun runAnimation() {
        // A one-element array, or an empty one when view is null, so the fade helpers always
        // receive their varargs.
        val views = view?.let { arrayOf(it) } ?: arrayOf<View>()

        // orientation 0 acts on the height, 1 on the width
        when (type) {
            // TO_THE_TOP and TO_THE_BOTTOM share slideVertical and differ only in the sign
            // argument, -1 here and 1 below; the view reaches the helper unchecked.
            AnimationType.TO_THE_TOP -> ViewUtils.slideVertical(view, animType, duration, reversed, -1, interpolator, onEnd)
            AnimationType.ALPHA_IN -> ViewUtils.fadeInViews(animType, duration, interpolator, onEnd, *views)
            AnimationType.ALPHA_OUT -> ViewUtils.fadeOutViews(animType, duration, reversed, interpolator, onEnd, *views)
            // Without a view there is nothing to scale, so onEnd is called at once to keep
            // callers' completion logic running.
            AnimationType.BOUNCE -> {
                if (view == null) {
                    onEnd?.invoke()
                } else {
                    // Scales both axes toward 1.8 over half the duration;
                    // ScaleOutAnimationListener gets the full duration and onEnd, so completion is
                    // left to it.
                    val animator = ViewAnimators.animateValues(
                        view,
                        ViewAnimators.PropertyFloats(ViewAnimators.AnimatedProperty.SCALE_X, 1.8f),
                        ViewAnimators.PropertyFloats(ViewAnimators.AnimatedProperty.SCALE_Y, 1.8f)
                    ).setDuration(duration / 2)
                    animator.addListener(ScaleOutAnimationListener(view, animator, duration, onEnd))
                    if (interpolator != null) {
                        animator.interpolator = interpolator
                    }
                    animator.start()
                }

            }
            // The collapse and expand calls assert a non-null view.
            AnimationType.COLLAPSE_HEIGHT -> ViewUtils.collapse(view!!, 0, animType, duration, reversed, interpolator, onEnd)
            AnimationType.COLLAPSE_WIDTH -> ViewUtils.collapse(
                view!!,
                1,
                animType,
                duration,
                reversed,
                interpolator,
                onEnd
            )
            // The expand calls ignore reversed and pass a fixed flag in that position: false here,
            // true only for EXPAND_WIDTH_NO_CONTENT.
            AnimationType.EXPAND_HEIGHT -> ViewUtils.expand(view!!, 0, animType, duration, false, interpolator, onEnd)
            AnimationType.EXPAND_WIDTH -> ViewUtils.expand(view!!, 1, animType, duration, false, interpolator, onEnd)
            AnimationType.EXPAND_WIDTH_NO_CONTENT -> ViewUtils.expand(
                view!!,
                1,
                animType,
                duration,
                true,
                interpolator,
                onEnd
            )
            AnimationType.TO_THE_LEFT -> ViewUtils.slideHorizontal(view, animType, duration, reversed, -1, interpolator, onEnd)
            AnimationType.TO_THE_RIGHT -> ViewUtils.slideHorizontal(view, animType, duration, reversed, 1, interpolator, onEnd)
            AnimationType.TO_THE_BOTTOM -> ViewUtils.slideVertical(view, animType, duration, reversed, 1, interpolator, onEnd)
            // Brings the view back to translationX 0 and shows it; INSTANT does so at once and
            // calls onEnd, while ANIMATE runs from the current offset, e.g. -300 to 0 over
            // duration.
            AnimationType.FROM_SIDE_HORIZONTAL -> if (view == null) {
                onEnd?.invoke()
            } else if (animType == AnimationMode.INSTANT) {
                view.translationX = 0f
                view.visibility = View.VISIBLE
                onEnd?.invoke()
            } else if (animType == AnimationMode.ANIMATE) {
                // Made visible before starting so the slide-in shows from its first frame.
                view.visibility = View.VISIBLE
                val animator = ViewAnimators
                    .animate(view, ViewAnimators.AnimatedProperty.TRANSLATION_X, view.translationX, 0f).setDuration(duration)
                animator.interpolator = interpolator ?: DecelerateInterpolator()
                // The listener calls onEnd when the animator ends and then detaches.
                animator.addListener(TranslationXListener(animator, onEnd))
                animator.start()
            }
            // Mirrors FROM_SIDE_HORIZONTAL on the vertical axis, ending at translationY 0.
            AnimationType.FROM_SIDE_VERTICAL -> if (view == null) {
                onEnd?.invoke()
            } else if (animType == AnimationMode.INSTANT) {
                view.translationY = 0f
                view.visibility = View.VISIBLE
                onEnd?.invoke()
            } else if (animType == AnimationMode.ANIMATE) {
                view.visibility = View.VISIBLE
                val animator = ViewAnimators.animate(view, ViewAnimators.AnimatedProperty.TRANSLATION_Y, view.translationY, 0f).setDuration(duration)
                animator.interpolator = interpolator ?: DecelerateInterpolator()
                animator.addListener(TranslationYListener(animator, onEnd))
                animator.start()
            }
        }
    }
}
