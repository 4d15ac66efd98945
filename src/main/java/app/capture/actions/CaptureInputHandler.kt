/*
 * Maps capture editing inputs with Action ordinals 20 to 24 onto the capture state and helpers
 * inherited from CaptureController. These inputs enter eraser mode on the current capture, run
 * native processing, leave with the capture's own mode, discard the saved file, or save. Each step
 * runs inside withController, and both entry points return true whatever the input.
 */
package app.capture.actions

import app.dorraren.ConfiguratorController
import app.view.ActionListener.Action
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/** Handles the inputs given while a capture is being edited. */
class CaptureInputHandler : CaptureController() {
    fun startNewCapture(): Boolean {
        withController { this.save(it) }
        return true
    }

    fun handleAction(input: Action): Boolean {
        withController { controller: ConfiguratorController ->
            when (input.ordinal) {
                // The mode becomes ERASER even when there is no current capture; only the capture
                // setup is skipped then.
                20 -> {
                    // Switch to eraser mode and edit a copy of the current capture.
                    controller.setMode3d(Mode3d.ERASER)
                    val baseCapture: BaseCapture? = controller.sceneController.currentState
                        .project.environment().currentBaseCapture()
                    if (baseCapture != null) {
                        this.clearCapture()
                        capture = baseCapture.copy()
                        // EraserModeAction is built with this handler only after capture holds the
                        // copy, so it works on the new value.
                        this.withController(EraserModeAction(this))
                    }
                }
                21 -> {
                    withController(NativeProcessingAction(this))
                }
                22 -> {
                    // The mode must be read from the capture before clearCapture clears it.
                    this.withController(ApplyCaptureModeAction(this))
                    this.clearCapture()
                    this.updateEraser(controller)
                }
                23 -> {
                    // Marks the capture temporary, deletes any file it had on disk and forgets
                    // that file, then refreshes the eraser.
                    temporary = true
                    if (file != null) file!!.delete()
                    file = null
                    updateEraser(controller)
                }
                24 -> save(controller)
            }
        }
        return true
    }
}
