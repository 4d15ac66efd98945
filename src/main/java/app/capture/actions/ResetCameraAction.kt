/*
 * Resets the first user capture to its original camera. When a model instance exists and the
 * current 3D mode displays captures, it also sends that camera on by queueing a FreezeCommand. The
 * camera values travel in a Material2's fields, and failures go to the silent error handler.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.FreezeCommand
import d.a.a.b.g.geometry.Vector32 as FloatPoint3D
import app.dorraren.SilentErrorHandler as CaptureErrorReporter
import app.dorraren.ConfiguratorController
import app.render.model.Material2
import com.badlogic.gdx.math.Vector3

/** Restore a capture camera to its original point of view.  */
object ResetCameraAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val captureOpt = controller.sceneController.currentState.project
            .environment().userCaptures().first()
        if (captureOpt != null) {
            val capture = captureOpt
            // The capture's camera is reset even when no command is queued below, whatever the
            // mode or model state.
            capture.resetToOriginalCamera()
            if (ModelUtils.hasInstance()) {
                if (controller.sceneController.mode3d.displayCapture()) {
                    // The material's fields are reused as carriers: position holds the camera
                    // position, rotation the view direction, scale the up vector and opacity the
                    // field of view. For example, a camera at (1, 2, 3) gives position Vector3(1,
                    // 2, 3).
                    val material: Material2 = Material2()
                    val position: FloatPoint3D = capture.getCameraPosition()
                    material.position = Vector3(position.x, position.y, position.z)
                    val rotation: FloatPoint3D = capture.getCameraDirection()
                    material.rotation = Vector3(rotation.x, rotation.y, rotation.z)
                    val scale: FloatPoint3D = capture.getCameraUp()
                    material.scale = Vector3(scale.x, scale.y, scale.z)
                    material.opacity = capture.getFov()
                    val factory = CommandFactory.instance
                    val command = FreezeCommand(factory.project)
                    command.captureTarget = material
                    command.onDone = null
                    command.onFail = CaptureErrorReporter
                    factory.addCommand(command)
                }
            }
        }
    }
}
