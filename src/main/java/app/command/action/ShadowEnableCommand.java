package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.input.ModelTouchController;

/**
 * Command to enable or disable visibility of the shadow.
 */
public class ShadowEnableCommand extends Command {

  public boolean enabled;

  public ShadowEnableCommand(EditorScreen c) {
    super(c);
    // The label is the fully qualified class name and not a short "Cmd..." key like the other
    // commands.
    label = ShadowEnableCommand.class.getName();
  }

  /** Enables or disables the drop shadows of all gestures according to the {@link #enabled} value. */
  @Override
  public void run() {
    // The gesture controller and each of its tools may be null; missing tools are skipped without
    // error.
    ModelTouchController modelTouchController = project.scene.itemManager.navigator;
    boolean showShadow = enabled;
    if(modelTouchController != null) {
      // The same flag turns on or off the move, rotate and lift tools together.
      if (modelTouchController.moveTool != null) modelTouchController.moveTool.enabled = showShadow;
      if (modelTouchController.rotateTool != null) modelTouchController.rotateTool.enabled = showShadow;
      if (modelTouchController.liftTool != null) modelTouchController.liftTool.enabled = showShadow;
    }
  }

  @Override
  public void rollback() {}
}
