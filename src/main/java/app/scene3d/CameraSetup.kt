/*
 * A plain mutable holder for a capture camera's pose and photo. Each vector starts as its own zero
 * Vector3, fov starts at 0, and there is no pixmap until one is assigned.
 */
package app.scene3d

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Vector3

/**
 * The camera of a photo capture that the scene is shown over: where it stood, where it looked,
 * its up vector and vertical field of view (degrees), with the photo itself.
 */
class CameraSetup {
    var position: Vector3 = Vector3()
    var direction: Vector3 = Vector3()
    var up: Vector3 = Vector3()
    var fov: Float = 0f
    var pixmap: Pixmap? = null
}
