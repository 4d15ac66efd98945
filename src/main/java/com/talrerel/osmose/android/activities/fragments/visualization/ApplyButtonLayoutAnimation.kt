/*
 * Returns the four button containers of the screen to a translation of zero, either snapping there
 * or easing over 200 ms, and then shows the top bar. It reverses the relative offsets that
 * SlideButtonsOutAction adds along the same axes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.animation.DecelerateInterpolator
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

class ApplyButtonLayoutAnimation(val instant: Boolean) : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        // instant = true picks INSTANT; false animates.
        val mode = if (instant) AnimationMode.INSTANT else AnimationMode.ANIMATE
        val buttonsContainer = screen.buttonContainers
        val leftButtonContainer = buttonsContainer.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
        val rightButtonContainer = buttonsContainer.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
        val topButtonContainer = buttonsContainer.findButtonLayout(TalrerelButtonLayout.Position.TOP)
        val bottomButtonContainer = buttonsContainer.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
        when (mode) {
            AnimationMode.INSTANT -> {
                // Each container first drops any view animation and any running property
                // animation, so a slide still in progress cannot keep moving it after the reset to
                // 0.
                leftButtonContainer.clearAnimation()
                leftButtonContainer.animate().cancel()
                // Left and right containers move on X, top and bottom on Y, the same axes
                // SlideButtonsOutAction shifts them along.
                leftButtonContainer.translationX = 0F
                rightButtonContainer.clearAnimation()
                rightButtonContainer.animate().cancel()
                rightButtonContainer.translationX = 0F
                topButtonContainer.clearAnimation()
                topButtonContainer.animate().cancel()
                topButtonContainer.translationY = 0F
                bottomButtonContainer.clearAnimation()
                bottomButtonContainer.animate().cancel()
                bottomButtonContainer.translationY = 0F
            }
            AnimationMode.ANIMATE -> {
                // One interpolator is shared by all four animations, and a factor of 1.4 slows
                // more sharply near the end than the default of 1. Example: a left container at
                // -120 px eases back to 0 over 200 ms.
                val interpolator = DecelerateInterpolator(1.4F)
                leftButtonContainer.clearAnimation()
                // Cancelling before starting makes the new animation begin from the container's
                // current offset instead of overlapping an earlier one.
                leftButtonContainer.animate().cancel()
                leftButtonContainer.animate().setInterpolator(interpolator)
                    .translationX(0F).setDuration(200).start()
                rightButtonContainer.clearAnimation()
                rightButtonContainer.animate().cancel()
                rightButtonContainer.animate().setInterpolator(interpolator)
                    .translationX(0F).setDuration(200).start()
                topButtonContainer.clearAnimation()
                topButtonContainer.animate().cancel()
                topButtonContainer.animate().setInterpolator(interpolator)
                    .translationY(0F).setDuration(200).start()
                bottomButtonContainer.clearAnimation()
                bottomButtonContainer.animate().cancel()
                bottomButtonContainer.animate().setInterpolator(interpolator)
                    .translationY(0F).setDuration(200).start()
            }
            else -> {}
        }
        // The top bar is shown in both modes, after the container changes are applied or started.
        screen.topBar.animateShow()
    }
}
