/*
 * Sets the static field-of-view scale shared by every ManipulatorController, then asks the
 * project's scene view to recompute its field of view.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.tween.ManipulatorController;

/**
 * Command to set the field of view factor.
 */
public class FovFactorCommand extends Command {

  public int factor;

  public FovFactorCommand(EditorScreen c) {
    super(c);
    label = "CmdSetFOVFactor";
  }

  @Override
  public void run() {
    ManipulatorController.fovScale = factor;
    project.sceneView.updateFov();
  }

  @Override
  public void rollback() {}

}
