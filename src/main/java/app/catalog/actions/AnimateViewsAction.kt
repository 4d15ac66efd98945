package app.catalog.actions

import android.view.View

class AnimateViewsAction(
    private val mode: AnimationMode,
    private val duration: Long,
    private val onEnd: (() -> Unit)?,
    private val views: Array<out View>
) : () -> Unit {
    /**
     * Passes null as the third argument (no interpolator) and spreads views.
     */
    override fun invoke() {
        ViewUtils.fadeInViews(mode, duration, null, onEnd, *views)
    }
}
