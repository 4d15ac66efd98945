/*
 * Adapts a libGDX Camera to the Pointer interface, translating between libGDX Vector3/Ray and the
 * Vector32/Ray2 types. Getters copy the camera's vectors into new Vector32 objects, so changing a
 * returned value does not move the camera. Setters write into the camera's own vectors in place.
 * Projection and pick rays use matrices that libGDX recomputes in update(), so update() should
 * follow any change to position, direction, up or viewport before project, projectPoint or pickRay
 * are called.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import app.render.scene2.Pointer;
import gfx.math.vector3.Vector32;
import app.physics.geometry.Ray2;

public class CameraWrapper<C extends Camera> implements Pointer {

    /**
     * The wrapped camera; subclasses reach it directly for their type-specific settings.
     */
    public C camera;

    public CameraWrapper(C camera) {
        this.camera = camera;
    }

    @Override
    public void update() {
        camera.update();
    }

    @Override
    public void rotate(Vector32 direction, float angle) {
        camera.rotate(angle, direction.x, direction.y, direction.z);
    }

    @Override
    public void setUp(Vector32 position) {
        camera.up.set(position.x, position.y, position.z);
        // Normalised so the up vector stays unit length whatever magnitude the caller passes; for
        // example, (0, 2, 0) becomes (0, 1, 0).
        camera.up.nor();
    }

    @Override
    public void setPosition(Vector32 position) {
        camera.position.set(position.x, position.y, position.z);
    }

    @Override
    public void lookAt(float x, float y, float z) {
        // libGDX turns the direction toward the point and re-orthogonalises up, which replaces
        // values set earlier through setDirection or setUp.
        camera.lookAt(x, y, z);
    }

    @Override
    public float getHeight() {
        return camera.viewportHeight;
    }

    @Override
    public Vector32 getPosition() {
        Vector3 position = camera.position;
        return new Vector32(position.x, position.y, position.z);
    }

    @Override
    public float getWidth() {
        return camera.viewportWidth;
    }

    @Override
    public Ray2 pickRay(float deviceX, float deviceY) {
        // deviceX and deviceY are screen coordinates; the components of the returned libGDX ray
        // are copied into a new Ray2 at once.
        Ray ray = camera.getPickRay(deviceX, deviceY);
        Vector3 origin = ray.origin;
        Vector3 direction = ray.direction;
        return new Ray2(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
    }

    @Override
    public void setUpComponents(float x, float y, float z) {
        camera.up.set(x, y, z);
        camera.up.nor();
    }

    @Override
    public Vector32 getDirection() {
        Vector3 direction = camera.direction;
        return new Vector32(direction.x, direction.y, direction.z);
    }

    @Override
    public Vector32 getUp() {
        Vector3 up = camera.up;
        return new Vector32(up.x, up.y, up.z);
    }

    @Override
    public void setViewportHeight(float height) {
        camera.viewportHeight = height;
    }

    @Override
    public void setViewportWidth(float width) {
        camera.viewportWidth = width;
    }

    @Override
    public void setDirection(Vector32 direction) {
        camera.direction.set(direction.x, direction.y, direction.z);
        camera.direction.nor();
    }

    @Override
    public void translate(float x, float y, float z) {
        camera.translate(x, y, z);
    }

    /**
     * Despite the parameter name, the argument is not written to; a new Vector32 holding the
     * projected point is returned.
     */
    @Override
    public Vector32 project(Vector32 reusable) {
        return projectPoint(reusable.x, reusable.y, reusable.z);
    }

    @Override
    public void setDirectionComponents(float x, float y, float z) {
        camera.direction.set(x, y, z);
        camera.direction.nor();
    }

    @Override
    public void setPositionComponents(float x, float y, float z) {
        camera.position.set(x, y, z);
    }

    @Override
    public Vector32 projectPoint(float x, float y, float z) {
        // A fresh Vector3 is used because camera.project overwrites its argument with the
        // projected coordinates.
        Vector3 tmp = new Vector3(x, y, z);
        camera.project(tmp);
        return new Vector32(tmp.x, tmp.y, tmp.z);
    }
}
