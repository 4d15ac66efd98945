/*
 * Runs with the controller after a save; without a saved capture it does nothing, the photo is
 * copied only when the shown base capture has the same id, and the mode reset and notification
 * follow for any saved capture.
 */
package app.capture.actions

import app.dorraren.ConfiguratorController

/**
 * After the tool's edited copy of a capture is saved: the shown capture takes its new photo, the
 * scene goes back to the capture's own 3D mode and is told that the capture changed.
 */
class CaptureUpdateRunnable(val tool: CaptureInputHandler) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val saved = tool.capture ?: return
        val shown = controller.sceneController.currentState.project.environment().currentBaseCapture()
        if (shown != null && shown.id() == saved.id()) {
            shown.photo = saved.photo
        }
        ApplyCaptureModeAction(tool).invoke(controller)
        controller.sceneController.notifyCaptureSelected(saved)
    }
}
