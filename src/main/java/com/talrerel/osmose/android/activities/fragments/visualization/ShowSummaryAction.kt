/*
 * Reveals the visualization screen's top bar with an animated transition. The fragment manager it
 * receives goes unused.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode

/**
 * Shows the top bar (project title, price and recap).
 */
object ShowSummaryAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        // true shows the bars, and ANIMATE runs the transition instead of jumping to the end
        // state.
        screen.topBar.animateBars(true, AnimationMode.ANIMATE)
    }
}
