package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.flip.FlipStyle;

/**
 * Applies the given value to the 2D editor of the scene.
 */
public class FurnitureApplyCommand extends Command {

  public FlipStyle furniture;

  /**
   * No label is set here, unlike the other commands.
   */
  public FurnitureApplyCommand(EditorScreen project) {
    super(project);
  }

  @Override
  public void run() {
    // Hands the FlipStyle to the 2D editor as it is; a null furniture reaches setStyle unchecked.
    project.scene.cursor.setStyle(furniture);
  }

  @Override
  public void rollback() {}
}
