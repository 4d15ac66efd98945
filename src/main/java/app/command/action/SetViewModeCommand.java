/*
 * Sets the quality field of the EditorScene singleton to the caller-set value; the project itself
 * is not changed, and rollback does nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;

public
class SetViewModeCommand extends CmdBase {
  public EditorScene.Quality view;

  public
  SetViewModeCommand(final EditorScreen project) {
    super(project);
  }

  @Override
  public void run() {
    EditorScene.getInstance().quality = view;
  }

  @Override
  public void rollback() {
  }
}
