/*
 * Brings the visualization screen's button containers back by running ApplyButtonLayoutAnimation
 * with false, the showing direction. The fragment manager it receives is never used.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Slides the button containers back in; SlideButtonsOutAction is the hiding counterpart.
 */
object ShowMenuAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        // A new animation object is built on each call.
        ApplyButtonLayoutAnimation(false).invoke(screen)
    }
}
