/*
 * Applies the caller-set pageSize to the scene's roomSize by calling set on the existing Vector22
 * with a new one built from the x and y values.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import com.badlogic.gdx.math.Vector2;
import gfx.math.vector2.Vector22;

public class SetWhitePageSizeCommand extends CmdBase {

  public Vector2 pageSize;

  public SetWhitePageSizeCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdSetWhitePageSize";
  }

  @Override
  public void rollback() {}

  @Override
  public void run() {
    final PlacementManager placement = project.scene;
    // pageSize must be set before run; x is taken as the width and y as the height.
    final float width = pageSize.x;
    final float height = pageSize.y;
    final Vector22 whitePage = placement.roomSize;
    whitePage.set(new Vector22(width, height));
  }
}
