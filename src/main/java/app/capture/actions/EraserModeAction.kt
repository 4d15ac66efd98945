/*
 * Controller callback that forwards to the owner's eraser update only while the mode is ERASER and
 * otherwise does nothing.
 */
package app.capture.actions

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

import app.dorraren.ConfiguratorController

class EraserModeAction(val owner: CaptureController) : (ConfiguratorController) -> Unit {
    override
      fun invoke(controller: ConfiguratorController) {
        if (controller.state.mode === Mode3d.ERASER) {
          owner.updateEraser(controller)
        }
    }
}
