/*
 * A Transition that records a TextView's text and current colour at the start and end of a scene
 * change, and builds an AnimatorSet only when the text differs. The fade-out and fade-in
 * ValueAnimators move the alpha between the end colour's alpha and 0, always with the end colour's
 * RGB, and play one after the other. The set's end listener writes the final text and full end
 * colour back, so the view ends correct whichever animators ran.
 */
package app.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Animates the change of a [TextView]'s text: depending on the change behavior the old text fades
 * out, the new text fades in, or both one after the other. The fade works on the alpha of the
 * text colour, which is restored at the end.
 */
class ChangeText : Transition() {

    /**
     * Defaults to KEEP, which makes createAnimator return null until another behavior is chosen.
     */
    private var changeBehavior = CHANGE_BEHAVIOR_KEEP

    /**
     * One of [CHANGE_BEHAVIOR_KEEP], [CHANGE_BEHAVIOR_OUT], [CHANGE_BEHAVIOR_IN] and
     * [CHANGE_BEHAVIOR_OUT_IN]; any other value leaves the behavior unchanged.
     */
    fun setChangeBehavior(changeBehavior: Int): ChangeText {
        // The range test works because the four constants are consecutive, 0 to 3. For example, 5
        // is ignored and the previous behavior stays.
        if (changeBehavior in CHANGE_BEHAVIOR_KEEP..CHANGE_BEHAVIOR_OUT_IN) {
            this.changeBehavior = changeBehavior
        }
        return this
    }

    /**
     * Lists the keys that captureValues writes; Transition uses them to compare start and end
     * values.
     */
    override fun getTransitionProperties(): Array<String> = PROPERTIES

    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        // Other views record nothing, and createAnimator returns null for them at its TextView
        // check.
        if (view is TextView) {
            transitionValues.values[PROPNAME_TEXT] = view.text
            // The colour is recorded so the animators can keep its RGB and the end listener can
            // restore it.
            transitionValues.values[PROPNAME_TEXT_COLOR] = view.currentTextColor
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null || endValues == null) return null
        val view = endValues.view as? TextView ?: return null
        // A missing text becomes empty, so going from no text to some text still animates.
        val startText = startValues.values[PROPNAME_TEXT] as CharSequence? ?: ""
        // The texts are compared below as plain strings, so a change in spans alone never starts
        // an animation.
        val endText = endValues.values[PROPNAME_TEXT] as CharSequence? ?: ""
        // Nothing to animate when the text did not change.
        if (startText.toString() == endText.toString()) return null
        // Falls back to the view's present colour when none was recorded.
        val endColor = endValues.values[PROPNAME_TEXT_COLOR] as Int? ?: view.currentTextColor
        // OUT_IN sets both flags. For example, behavior 3 makes fadeOut and fadeIn true, while
        // behavior 1 makes only fadeOut true.
        val fadeOut = changeBehavior == CHANGE_BEHAVIOR_OUT || changeBehavior == CHANGE_BEHAVIOR_OUT_IN
        val fadeIn = changeBehavior == CHANGE_BEHAVIOR_IN || changeBehavior == CHANGE_BEHAVIOR_OUT_IN
        if (!fadeOut && !fadeIn) return null

        // The fade-out is added first, so when the animators play in sequence the old text
        // disappears before the new one appears.
        val animators = ArrayList<Animator>()
        if (fadeOut) {
            // The old text is shown again while it fades out, then replaced by the new one.
            animators.add(alphaAnimator(view, endColor, Color.alpha(endColor), 0).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        view.text = startText
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        view.text = endText
                    }
                })
            })
        }
        if (fadeIn) {
            // The mirror of the fade-out: 0 up to the end colour's alpha, for example 0 to 255 for
            // an opaque colour. The view already shows endText, because the end values were
            // recorded from it.
            animators.add(alphaAnimator(view, endColor, 0, Color.alpha(endColor)))
        }
        val set = AnimatorSet()
        set.playSequentially(animators)
        // AnimatorSet calls onAnimationEnd after a cancel too, so the text and full colour are
        // restored whether the animation finishes or is cut short.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.text = endText
                view.setTextColor(endColor)
            }
        })
        return set
    }

    private fun alphaAnimator(view: TextView, color: Int, from: Int, to: Int): ValueAnimator =
        ValueAnimator.ofInt(from, to).apply {
            addUpdateListener {
                // ofInt produces Int values, so this cast matches.
                val alpha = it.animatedValue as Int
                view.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
            }
        }

    companion object {
        const val CHANGE_BEHAVIOR_KEEP = 0
        const val CHANGE_BEHAVIOR_OUT = 1
        const val CHANGE_BEHAVIOR_IN = 2
        const val CHANGE_BEHAVIOR_OUT_IN = 3

        /**
         * The package and class prefix keeps these keys from colliding with other transitions'
         * entries in the shared values map.
         */
        private const val PROPNAME_TEXT = "app.transition:ChangeText:text"
        private const val PROPNAME_TEXT_COLOR = "app.transition:ChangeText:textColor"
        private val PROPERTIES = arrayOf(PROPNAME_TEXT, PROPNAME_TEXT_COLOR)
    }
}
