package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Shows or hides the POI information of a furniture.
 */
public class PoiInfoCommand extends Command {

  /** The enabled. */
  public boolean enabled;

  /** The furniture id. */
  public long furnitureId;

  /**
   * Instantiates a new poi info command.
   *
   * @param c the editor screen
   */
  public PoiInfoCommand(EditorScreen c) {
    super(c);
    label = "CmdInfoPOI";
  }

  @Override
  public void run() {
    // The third argument is always true here.
    project.selectionManager.showDimensions(furnitureId, enabled, true);
    // The scene-wide label visibility follows the same flag, so this also changes labels on
    // furniture other than furnitureId.
    project.scene.quality.labelsVisible = enabled;
  }

  @Override
  public void rollback() {}
}
