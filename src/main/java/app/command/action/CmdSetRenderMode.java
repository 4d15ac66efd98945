/*
 * Stores the given tween parameters as the camera manager's default state, and skips silently when
 * the project has no camera manager. Null parameters are stored as given.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.tween.CameraManager;
import app.tween.TweenController.TweenParams;

public class CmdSetRenderMode extends CmdBase {

    public TweenParams renderMode;

    public CmdSetRenderMode(EditorScreen p) {
        super(p);
    }

    @Override
    public void run() {
        final CameraManager cameraControl = project.cameraManager;
        if (cameraControl != null) {
            cameraControl.defaultState = renderMode;
        }
    }

    @Override
    public void rollback() {
    }
}
