/*
 * Wraps a new PerspectiveCamera and exposes its near plane, far plane and field of view as plain
 * field reads and writes.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import app.render.scene2.Pointer;

public class PerspectiveCameraWrapper extends CameraWrapper<PerspectiveCamera> implements Pointer.Camera2 {

    /**
     * The viewport width and height should be set, and update() run, before the camera is used for
     * projecting.
     */
    public PerspectiveCameraWrapper() {
        super(new PerspectiveCamera());
    }

    @Override
    public float getNear() {
        return camera.near;
    }

    @Override
    public void setFar(float far) {
        // Like the other setters here, this takes effect in the projection only after update().
        camera.far = far;
    }

    @Override
    public float getFieldOfView() {
        return camera.fieldOfView;
    }

    @Override
    public void setFieldOfView(float fov) {
        camera.fieldOfView = fov;
    }

    @Override
    public void setNear(float near) {
        camera.near = near;
    }
}
