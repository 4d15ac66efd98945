/*
 * Shows or hides the PROJECT_CREATE_CAPTURE button according to flag.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey

class SetCaptureFlagAction(
    val flag: Boolean
) : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val button = ButtonKey.PROJECT_CREATE_CAPTURE
        // setButtonVisible is only called when the screen has a view for that button; otherwise
        // the action does nothing.
        if (screen.getButtonView(button) != null) {
            screen.setButtonVisible(button, flag)
        }
    }
}
