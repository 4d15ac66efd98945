/*
 * Writes the saturation field, unchanged, into maxScale on the EditorScene singleton even though
 * the names differ; rollback does nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;

public
class SetSaturationCommand extends CmdBase {
  public float saturation;

  public
  SetSaturationCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdSetSaturation";
  }

  @Override
  public void run() {
    EditorScene.getInstance().maxScale = saturation;
  }

  @Override
  public void rollback() {
  }
}
