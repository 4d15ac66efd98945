/*
 * Shows or hides the camera manager's overlay according to scaleEnabled. Rollback sets the
 * inverse, which restores the earlier state only if it differed.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdDisplaySceneScale extends CmdBase {

    public boolean scaleEnabled;

    public CmdDisplaySceneScale(EditorScreen p) {
        super(p);
        label = "CmdDisplaySceneScale";
    }

    @Override
    public void run() {
        project.cameraManager.setOverlayVisible(scaleEnabled);
    }

    @Override
    public void rollback() {
        project.cameraManager.setOverlayVisible(!scaleEnabled);
    }

}
