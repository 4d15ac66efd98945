/*
 * Callable that sets the view's starting size along one axis and makes the view visible. It then
 * starts a SizeAnimation built from this action, wrapping the interpolator in InterpolatorDelegate
 * when one is given.
 */
package app.catalog.actions

import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.Animation

class ExpandViewAction(
    val size: Int,
    val dimension: Int,
    val view: View,
    val minimum: Int,
    val finalSize: Int,
    val targetVisibility: Int,
    val endAction: (() -> Unit)?,
    val sizeDelta: Int,
    val views: Array<out View>,
    val durationMs: Long,
    val interpolator: TimeInterpolator?
) : () -> Unit {
    override fun invoke() {
        // The size is clamped to at least 1, so a size of 0 or -5 becomes 1.
        val s = Math.max(1, size)
        // Dimension 0 sizes the height, any other value the width.
        when (dimension) {
            0 -> view.layoutParams.height = s
            else -> view.layoutParams.width = s
        }
        view.visibility = View.VISIBLE
        val anim: Animation = SizeAnimation(this)
        anim.duration = durationMs
        if (interpolator != null) {
            // The delegate reads this.interpolator with !!, so it is installed only when that
            // value is non-null.
            anim.interpolator = InterpolatorDelegate(this)
        }
        view.startAnimation(anim)
    }
}
