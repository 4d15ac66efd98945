/*
 * Sets the shared EditorScene's tint to a grey by writing the single luminosity value to all three
 * components. For example, 0.5 gives (0.5, 0.5, 0.5).
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;
import gfx.math.vector3.Vector32;

/**
 * Change the luminosity
 */
public class LuminosityCommand extends Command {

  /** The luminosity. */
  public float luminosity;

  /**
   * Instantiates a new luminosity command.
   *
   * @param c the gl screen controller
   */
  public LuminosityCommand(EditorScreen c) {
    super(c);
    label = "CmdSetLuminosity";
  }

  @Override
  public void run() {
    EditorScene instance = EditorScene.getInstance();
    float value = luminosity;
    Vector32 tint = instance.tint;
    tint.x = value;
    tint.y = value;
    tint.z = value;
  }

  @Override
  public void rollback() {}

  @Override
  public String toString() {
    // Prints the parent's text followed by the luminosity in brackets.
    return new StringBuilder(50).append(super.toString()).append(" [").append(luminosity).append(" ]").toString();
  }
}
