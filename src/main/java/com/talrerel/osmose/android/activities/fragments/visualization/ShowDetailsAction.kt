/*
 * Animates the recap banner from its current visibility to shown, using the top bar's fade
 * transitions, then records that it is shown.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Shows the recap banner of the top bar (the items of the project).
 */
object ShowDetailsAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val topBar = screen.topBar
        topBar.setVisibleAnimated(
            topBar.recapShown,
            true,
            topBar.recapBanner,
            topBar.fadeInTransition,
            topBar.fadeOutTransition,
            null,
        )
        // Written after the call, because the old flag is what gets passed above as the starting
        // state.
        topBar.recapShown = true
    }
}
