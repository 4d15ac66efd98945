/*
 * When the source and target buttons differ, the source view first gets the layout's position
 * animation reversed and applied instantly, then slides in from the side over 250 ms with an
 * overshoot. In every case the source view is reset to fully transparent and faded in over 250 ms.
 * When that fade ends, onEnd is called through AnimationEndAction.
 */
package app.ui.buttons.actions

import android.view.animation.OvershootInterpolator
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.AnimationBuilder as ObjectAnimatorBuilder
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

internal class ShowButtonAnimation(private val layout: TalrerelButtonLayout, private val from: TalrerelButtonLayout.Button, private val to: TalrerelButtonLayout.Button, val onEnd: () -> Unit) : () -> Unit {
    override fun invoke() {
        // This compares references, so two distinct but equal Button objects still count as
        // different.
        if (from !== to) {
            ObjectAnimatorBuilder(from.view, layout.animationForPosition(), null).apply {
                reversed = true
                setAnimType(AnimationMode.INSTANT)
            }.start()
            // Ordinals 0 and 1 slide horizontally, 2 and 3 slide vertically, and any other ordinal
            // throws.
            val animationType = when (layout.position.ordinal) {
                0, 1 -> AnimationType.FROM_SIDE_HORIZONTAL
                2, 3 -> AnimationType.FROM_SIDE_VERTICAL
                else -> throw NoWhenBranchMatchedException()
            }
            ObjectAnimatorBuilder(from.view, animationType, null).apply {
                setInterpolator(OvershootInterpolator(1.2f))
                duration = 250
            }.start()
        }

        // Fade-in
        from.view.alpha = 0f
        ObjectAnimatorBuilder(from.view, AnimationType.ALPHA_IN, null).apply {
            duration = 250
            // Inside apply, this onEnd is the builder's end callback, not the constructor's onEnd,
            // which it calls.
            onEnd = AnimationEndAction(this@ShowButtonAnimation)
        }.start()
    }
}
