/*
 * Forwards to ReloadConfigurationAction with the screen only; the child fragment manager is not
 * used.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Refreshes the configuration menu (the screen's buttons) from the current session.
 */
object RefreshAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        ReloadConfigurationAction.invoke(screen)
    }
}
