/*
 * Updates only the add-furniture button by passing a set that holds that single key.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey

/**
 * With nothing in the scene, the add-furniture button is brought up to date so the user can start.
 */
object ShowEmptyStateAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        // A one-key set, unlike the empty set ReloadConfigurationAction passes to update every
        // button.
        screen.updateButtons(setOf(ButtonKey.ADD_FURNITURE))
    }
}
