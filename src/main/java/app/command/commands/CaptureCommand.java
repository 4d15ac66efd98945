/*
 * Command that copies a captured camera setup onto the editor's scene camera and then hands the
 * capture's pixmap to setFrozenPhoto. rollbackOnError is off, and rollback does nothing.
 */
package app.command.commands;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.scene2.Pointer;
import app.scene3d.CameraSetup;

/**
 * Shows the scene over a photo capture: the editor camera takes the capture's position,
 * direction, up vector and field of view, and the photo becomes the background.
 */
public class CaptureCommand extends CmdBase {

    /**
     * Must be set before the command runs, because run dereferences it without a check.
     */
    public CameraSetup camera;

    public CaptureCommand(final EditorScreen project) {
        super(project);
        this.label = "CmdCapture";
        this.rollbackOnError = false;
    }

    @Override
    public void run() {
        final Pointer.Camera2 sceneCamera = project.engineContext.camera;
        sceneCamera.setPositionComponents(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
        sceneCamera.setDirectionComponents(camera.getDirection().x, camera.getDirection().y, camera.getDirection().z);
        sceneCamera.setUpComponents(camera.getUp().x, camera.getUp().y, camera.getUp().z);
        sceneCamera.setFieldOfView(camera.getFov());
        // update runs only after every component is set, so the camera is recomputed once from the
        // complete setup.
        sceneCamera.update();
        // The background only takes the photo in the modes that show one (freeze, white page).
        project.setFrozenPhoto(camera.getPixmap());
    }

    @Override
    public void rollback() {
    }
}
