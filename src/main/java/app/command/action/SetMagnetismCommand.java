/*
 * Copies the flag into the static EditorScreen.magnetism, so it applies editor-wide rather than to
 * this project alone; rollback does nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public
class SetMagnetismCommand extends CmdBase {

  public boolean magnetism;

  public
  SetMagnetismCommand(final EditorScreen project) {
    super(project);
    this.label = "Command Magnetism";
  }

  @Override
  public void run() {
    EditorScreen.magnetism = this.magnetism;
  }

  @Override
  public void rollback() {
  }
}
