package app.render.scene2;

import app.physics.geometry.Ray2;
import gfx.math.vector3.Vector32;

/**
 * A camera: position, orientation, viewport, picking and projection. Camera2 adds the perspective
 * near/far planes and field of view, OverlayCamera the orthographic setup.
 */
public interface Pointer {

    public static interface Camera2 extends Pointer {
        float getNear();

        void setFar(float far);

        float getFieldOfView();

        void setFieldOfView(float fov);

        void setNear(float near);

        /**
         * Moves the point the camera looks at by amount along axis. The camera keeps no separate
         * target: it looks along its direction, so its target is position + direction and moves
         * with the position; a caller that pans moves the position by the same amount (as the
         * Y-up drag controller does), and the direction stays as it is.
         */
        default void moveTarget(Vector32 axis, float amount) {
        }
    }

    /**
     * Interface member types are implicitly public and static, so this is as visible as Camera2
     * despite having no modifier.
     */
    static interface OverlayCamera extends Pointer {
        void setOrthographic(boolean orthographic, float viewportWidth, float viewportHeight);

        void setYDown(boolean yDown);
    }

    void update();

    void rotate(Vector32 direction, float angle);

    void setUp(Vector32 up);

    void setPosition(Vector32 position);

    void lookAt(float x, float y, float z);

    float getHeight();

    Vector32 getPosition();

    float getWidth();

    Ray2 pickRay(float x, float y);

    void setUpComponents(float x, float y, float z);

    Vector32 getDirection();

    Vector32 getUp();

    void setViewportHeight(float height);

    void setViewportWidth(float width);

    void setDirection(Vector32 direction);

    void translate(float x, float y, float z);

    Vector32 project(Vector32 point);

    void setDirectionComponents(float x, float y, float z);

    void setPositionComponents(float x, float y, float z);

    Vector32 projectPoint(float x, float y, float z);
}
