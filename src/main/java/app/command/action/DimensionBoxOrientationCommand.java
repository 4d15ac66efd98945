package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Command to enable or disable the orientation of the dimension box drawn around selected objects.
 */
public class DimensionBoxOrientationCommand extends Command {

  /** if the command is enabled or not */
  public boolean enabled;

  /**
   * Instantiates a new dimension box orientation command.
   *
   * @param c the screen controller
   */
  public DimensionBoxOrientationCommand(EditorScreen c) {
    super(c);
    label = "CmdEnableDimensionBoxOrientation";
  }

  /**
   * Writes the flag directly to the scene renderer; the value in force before is not kept.
   */
  @Override
  public void run() {
    project.scene.sceneRenderer.orientationEnabled = enabled;
  }

  /**
   * Left empty, so undoing this command does not restore the earlier orientation setting.
   */
  @Override
  public void rollback() {}
}
