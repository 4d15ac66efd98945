package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Enables or disables the alignment behind.
 */
public class AlignmentBehindCommand extends Command {

  public boolean enabled;

  /** 
   * Instantiates a new alignment behind command.
   * 
   * @param c - the controller
   */
  public AlignmentBehindCommand(EditorScreen c) {
    super(c);
    label = "Command Alignment Behind";
  }

  @Override
  public void run() {
    // Static flag, so it applies to all editor screens.
    EditorScreen.alignBehindEnabled = enabled;
  }

  @Override
  public void rollback() {}
}
