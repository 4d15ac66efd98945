/*
 * Sets the static furnitureAdjustmentEnabled flag shared by all EditorScreen instances. Rollback
 * writes the opposite of enabled, not the value that was held before run.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;

/**
 * Enables or disables furniture adjustment.
 */
public class FurnitureAdjustmentCommand extends Command {

  public boolean enabled;

  public FurnitureAdjustmentCommand(EditorScreen c) {
    super(c);
    label = "CmdEnableFurnitureAdjustement";
  }

  @Override
  public void run() {
    EditorScreen.furnitureAdjustmentEnabled = enabled;
  }

  @Override
  public void rollback() {
    EditorScreen.furnitureAdjustmentEnabled = !enabled;
  }
}
