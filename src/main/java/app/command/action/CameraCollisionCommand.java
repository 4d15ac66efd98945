package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.tween.CameraManager;

/** This command enables/disables camera collision behavior. */
public class CameraCollisionCommand extends Command {

  /** Collision is enabled */
  public boolean enabled;

  public CameraCollisionCommand(EditorScreen c) {
    super(c);
    label = "CmdSetCameraCollision";
  }

  @Override
  public void run() {
    CameraManager cameraControl = project.cameraManager;
    boolean collision = enabled;
    // When no camera manager exists the command has no effect.
    if (cameraControl != null) {
      // The collision flag is the manager's enabled field, which turns collision avoidance on.
      cameraControl.enabled = collision;
    }
  }

  @Override
  public void rollback() {}
}
