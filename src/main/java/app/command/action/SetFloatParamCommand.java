/*
 * Writes value into the static TrackballController.minDistance, one setting shared by all
 * trackballs; rollback does nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.tween.TrackballController;

public
class SetFloatParamCommand extends CmdBase {
  public float value;

  public
  SetFloatParamCommand(final EditorScreen project) {
    super(project);
  }

  @Override
  public void run() {
    TrackballController.minDistance = value;
  }

  @Override
  public void rollback() {
  }
}
