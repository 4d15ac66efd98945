/*
 * Command that writes its contrast value into the shared EditorScene's minScale field. Rollback
 * does nothing.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;

/**
 * Change the Contrast command
 */
public class ContrastCommand extends Command {

  public float contrast;

  public ContrastCommand(EditorScreen c) {
    super(c);
    label = "CmdSetContrast";
  }

  @Override
  public void run() {
    EditorScene instance = EditorScene.getInstance();
    instance.minScale = contrast;
  }

  @Override
  public void rollback() {}

  @Override
  public String toString() {
    // Prints the parent's text followed by the value, for example " [1.5 ]" for a contrast of 1.5.
    return new StringBuilder(50).append(super.toString()).append(" [").append(contrast).append(" ]")
        .toString();
  }
}
