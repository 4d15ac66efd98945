/*
 * Slides the four button containers off their edges over 200 ms with the same decelerating curve
 * ApplyButtonLayoutAnimation uses, then shows the top bar. Offsets are relative, so
 * ApplyButtonLayoutAnimation's reset to zero undoes them.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.animation.DecelerateInterpolator
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.ViewUtils
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

object SlideButtonsOutAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        val buttonContainers = screen.buttonContainers
        val leftButtonContainer = buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
        val rightButtonContainer = buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
        val topButtonContainer = buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.TOP)
        val bottomButtonContainer = buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)

        val interpolator = DecelerateInterpolator(1.4F)
        // translationXBy adds to the current offset: a left container measuring 120 px moves from
        // 0 to -120. Left and top go negative, right and bottom positive.
        leftButtonContainer.animate().setInterpolator(interpolator)
            .translationXBy((-ViewUtils.measureWidth(leftButtonContainer)).toFloat())
            .setDuration(200).start()
        // No running animation is cancelled first, so a second call before a reset pushes each
        // container a further width or height out.
        rightButtonContainer.animate().setInterpolator(interpolator)
            .translationXBy((ViewUtils.measureWidth(rightButtonContainer)).toFloat())
            .setDuration(200).start()
        topButtonContainer.animate().setInterpolator(interpolator)
            .translationYBy((-ViewUtils.measureHeight(topButtonContainer)).toFloat())
            .setDuration(200).start()
        bottomButtonContainer.animate().setInterpolator(interpolator)
            .translationYBy((ViewUtils.measureHeight(bottomButtonContainer)).toFloat())
            .setDuration(200).start()

        // The top bar is shown here as well, even as the buttons slide away.
        screen.topBar.animateShow()
    }
}
