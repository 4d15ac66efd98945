/*
 * Switches the controller's 3D mode to the mode tied to the handler's current capture and returns
 * that capture; with no capture it returns null and leaves the mode unchanged.
 */
package app.capture.actions

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

internal class ApplyCaptureModeAction(val owner: CaptureInputHandler) : (ConfiguratorController) -> BaseCapture? {
    override fun invoke(controller: ConfiguratorController): BaseCapture? {
        return owner.capture?.also {
            val mode: Mode3d = it.associated3dMode()
            controller.setMode3d(mode)
        }
    }
}
