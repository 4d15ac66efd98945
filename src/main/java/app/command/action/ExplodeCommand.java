/*
 * Command whose run and rollback both do nothing. It carries only the CmdExplode label and prints
 * as the parent's text followed by " []".
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Explode command.
 */
public class ExplodeCommand extends Command {

  public ExplodeCommand(EditorScreen c) {
    super(c);
    label = "CmdExplode";
  }

  @Override
  public void run() {
  }

  @Override
  public void rollback() {
  }

  @Override
  public String toString() {
    return new StringBuilder(100).append(super.toString()).append(" []").toString();
  }
}
