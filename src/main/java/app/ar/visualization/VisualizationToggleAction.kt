/*
 * Flips the app-wide controls between shown and hidden when invoked, choosing from the model's
 * current controls state. It then asks the owning fragment to refresh its toolbox button so the
 * button matches the new state.
 */
package app.ar.visualization

import app.controller2.AppController
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Toggles the displayed controls, then refreshes the toolbox visibility of the
 * [VisualizationMainFragment].
 */
internal class VisualizationToggleAction(private val fragment: VisualizationMainFragment) : (VisualizationScreen) -> Unit {
    override fun invoke(toggleView: VisualizationScreen) {
        if (AppController.getApiClient().getAppModel().controlsState.isDisplayed) {
            AppController.getApiClient().getControlsController().hideControls()
        } else {
            AppController.getApiClient().getControlsController().showControls()
        }
        fragment.updateToolboxButton()
    }
}
