package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import app.render.shader4.ValueHolder;

/**
 * Selects the outline mode: whether the selection should use the exact surface of furniture or if a
 * bounding box should be used. Turning advanced selection off leaves mesh mode for box mode; any other
 * mode is kept.
 */
public class AdvancedSelectionCommand extends Command {

  public boolean meshMode = false;

  public AdvancedSelectionCommand(EditorScreen c) {
    super(c);
    label = "CmdAdvancedSelection";
  }

  @Override
  public void run() {
    SelectionStyles.OutlineMode mode;
    if (meshMode) {
      mode = SelectionStyles.OutlineMode.MESH_MODE;
    } else if (((ValueHolder.ValueBox<SelectionStyles.OutlineMode>) SelectionStyles.outlineMode).value != SelectionStyles.OutlineMode.MESH_MODE) {
      return;
    } else {
      mode = SelectionStyles.OutlineMode.BOX_MODE;
    }
    // Box mode is applied only when the current outline mode is mesh mode.
    EditorScene.setQuality(mode);
  }

  @Override
  public void rollback() {}
}
