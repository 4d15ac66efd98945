/*
 * Applies the color to one selection group: the first group, unless another is assigned before
 * run. Rollback does nothing, so the new color stays.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.graphics.math.Color2;
import d.a.e.a.e.h.d.selection.SelectionStyles;

/** Class SelectionColorCommand. */
public class SelectionColorCommand extends Command {

  public Color2 color;

  public SelectionStyles.SelectionGroup selectionGroup = SelectionStyles.SelectionGroup.SELECTION_GROUP_1;

  public SelectionColorCommand(EditorScreen c) {
    super(c);
    label = "CmdSelectionColor";
  }

  @Override
  public void run() {
    selectionGroup.setColor(color);
  }

  @Override
  public void rollback() {}
}
