/*
 * Copies the start and end colours into the scene's background renderer; when the renderer state
 * is the first enum constant, it also resets the 3D renderer and builds the background again.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.graphics.math.Color2;
import app.render.background.BackgroundRenderer;
import app.ui.editor.EditorScene;

public
class SetCameraPathCommand extends CmdBase {
  public final Color2 startPoint = new Color2();
  public final Color2 endPoint   = new Color2();

  public
  SetCameraPathCommand(final EditorScreen project) {
    super(project);
  }

  @Override
  public void run() {
    final BackgroundRenderer renderer = EditorScene.getInstance().backgroundController;
    renderer.startColor.setFrom(startPoint);
    renderer.endColor.setFrom(endPoint);
    // The check uses the ordinal, so reordering that enum changes which state triggers the
    // rebuild.
    if (renderer.state.ordinal() == 0) {
      renderer.renderer3d.reset();
      renderer.renderer3d.createBackground();
    }
  }

  @Override
  public void rollback() {
  }
}
