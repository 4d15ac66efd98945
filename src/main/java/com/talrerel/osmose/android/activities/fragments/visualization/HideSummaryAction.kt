/*
 * Asks the top bar to animate its bars out; the child fragment manager is not used.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode

/**
 * Hides the top bar (project title, price and recap).
 */
object HideSummaryAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        screen.topBar.animateBars(false, AnimationMode.ANIMATE)
    }
}
