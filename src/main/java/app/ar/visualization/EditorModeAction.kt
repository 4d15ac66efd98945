/*
 * Button callback that shows the screen's drawing buttons only while the viewer is in mask editor
 * mode, then runs the given callback in every mode.
 */
package app.ar.visualization

import app.configurator.buttons.ConfiguratorMenu.ButtonCallback
import app.controller2.AppController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal class EditorModeAction(private val controller: VisualizationScreen, private val callback: () -> Unit) :
    ButtonCallback {
    override fun run() {
        if (AppController.getApiClient().getViewerState().mode == Mode3d.MASK_EDITOR) {
            controller.showDrawingButtons()
        }
        callback()
    }
}
