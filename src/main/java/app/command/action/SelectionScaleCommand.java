/*
 * Sets the scale of the chosen selection group. The group has no default, so it must be assigned
 * before run.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import d.a.e.a.e.h.d.selection.SelectionStyles;

/** Class SelectionScaleCommand. */
public class SelectionScaleCommand extends Command {

  public SelectionStyles.SelectionGroup selectionGroup;

  public float scale;

  public SelectionScaleCommand(EditorScreen c) {
    super(c);
    label = "CmdSelectionScale";
  }

  @Override
  public void run() {
    selectionGroup.setScale(scale);
  }

  @Override
  public void rollback() {}
}
