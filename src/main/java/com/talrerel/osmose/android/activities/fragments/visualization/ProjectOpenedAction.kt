/*
 * Runs the project-menu removal first, then updates every button with an empty key set.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

/**
 * Once a project is opened its tool menu is closed and the buttons follow the new session.
 */
object ProjectOpenedAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        RemoveToolProjectMenuAction.invoke(screen, childFragmentManager)
        // The same empty-set update that ReloadConfigurationAction makes.
        screen.updateButtons(emptySet())
    }
}
