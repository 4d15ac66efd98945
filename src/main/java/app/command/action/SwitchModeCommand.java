/*
 * Notifies each render-mode listener of a switch from the current mode to the new one in three
 * passes, and only then stores the new mode on the manager.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager;
import ar.evtelin.Callback;

public class SwitchModeCommand extends CmdBase {

  public RenderModeManager.RenderMode mode;
  public Callback previousMode;

  public SwitchModeCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdSwitchMode";
    this.rollbackOnError = false;
  }

  @Override
  public void run() {
    final RenderModeManager manager = project.renderModeManager;
    // Each pass goes through all listeners before the next pass starts, so every onModeChanged
    // call comes before any onModeChangedWithContext call, and those come before any onModeEntered
    // call.
    for (RenderModeListener listener : manager.listeners) {
      listener.onModeChanged(manager.mode, mode);
    }
    for (RenderModeListener listener : manager.listeners) {
      listener.onModeChangedWithContext(manager.mode, mode, previousMode);
    }
    for (RenderModeListener listener : manager.listeners) {
      listener.onModeEntered(manager.mode, mode);
    }
    // Assigned last, so during all three passes manager.mode still holds the old mode.
    manager.mode = mode;
  }

  @Override
  public void rollback() {}

  @Override
  public String toString() {
    // mode must be set, or name() throws.
    return new StringBuilder(100).append(super.toString()).append(" [").append(mode.name()).append(" ]").toString();
  }
}
