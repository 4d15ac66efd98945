/*
 * Command whose run clears the project's line editor. Rollback does nothing, so this clear cannot
 * be undone through the command.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Clears the line editor.
 */
public class LineEditorClearCommand extends Command {

  public LineEditorClearCommand(EditorScreen c) {
    super(c);
    label = "CmdLineEditorClear";
  }

  @Override
  public void run() {
    project.lineEditor.clear();
  }

  @Override
  public void rollback() {
  }

}
