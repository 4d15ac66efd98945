/*
 * Sets the center view's container to GONE, so it takes no layout space; nothing is animated.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Hides the center view shown by ShowWarningsAction.
 */
object HideWarningsAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        screen.centerview.container.visibility = View.GONE
    }
}
