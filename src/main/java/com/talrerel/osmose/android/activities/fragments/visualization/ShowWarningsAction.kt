/*
 * Makes the center view's message container visible at once, with no animation. The fragment
 * manager argument is ignored.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Shows the center view, where the guidance and feedback messages of the scene are displayed.
 */
object ShowWarningsAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        // Unlike ShowSummaryAction, no transition runs here.
        screen.centerview.container.visibility = View.VISIBLE
    }
}
