/*
 * Reads the activated state of the point-of-information button.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey

/**
 * Whether the point-of-information button is activated (SetPoiiActivatedAction sets it); without
 * its view, [defaultValue] answers.
 */
object HighlightedCheck : (VisualizationScreen, () -> Boolean) -> Boolean {
    override fun invoke(screen: VisualizationScreen, defaultValue: () -> Boolean): Boolean {
        // defaultValue is called only when the screen has no view for this button.
        val button = screen.getButtonView(ButtonKey.POII) ?: return defaultValue()
        return button.isActivated
    }
}
