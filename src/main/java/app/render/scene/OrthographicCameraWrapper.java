/*
 * Wraps a new OrthographicCamera and adds the overlay-camera calls, both of which reset it through
 * libGDX setToOrtho.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.OrthographicCamera;

import app.render.scene2.Pointer;

public class OrthographicCameraWrapper extends CameraWrapper<OrthographicCamera> implements
        Pointer.OverlayCamera {

    public OrthographicCameraWrapper() {
        super(new OrthographicCamera());
    }

    @Override
    public void setOrthographic(boolean orthographic, float viewportWidth, float viewportHeight) {
        this.camera.setToOrtho(orthographic, viewportWidth, viewportHeight);
    }

    @Override
    public void setYDown(boolean yDown) {
        // This setToOrtho overload sizes the viewport to the current window size reported by
        // Gdx.graphics.
        this.camera.setToOrtho(yDown);
    }
}
