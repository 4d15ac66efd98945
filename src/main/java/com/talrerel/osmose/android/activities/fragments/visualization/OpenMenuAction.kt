/*
 * Toggles the general menu group on the screen's button containers, passing true and null as the
 * last two arguments.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey

/**
 * Opens (or closes, when open) the general menu group of the buttons.
 */
object OpenMenuAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        screen.buttonManager.toggleGroup(screen.buttonContainers, ButtonKey.MENU_GENERAL, true, null)
    }
}
