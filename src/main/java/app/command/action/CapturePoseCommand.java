/*
 * Runs only while the AR controller reports tracking: a new Material2 is created and passed to
 * detach on each background callback of the project, otherwise run throws a RuntimeException.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.background.BackgroundCallback;
import app.render.model.Material2;

public
class CapturePoseCommand extends CmdBase {

  public
  CapturePoseCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdCapturePose";
    this.rollbackOnError = false;
  }

  @Override
  public void run() {
    boolean succ = false;
    if (project.arController.isTracking()) {
      // One Material2 per run, so all callbacks in a single run receive the same instance.
      final Material2 pose = new Material2();
      for (BackgroundCallback callback : project.backgroundCallbacks) {
        callback.detach(pose);
      }
      succ = true;
    }
    if(!succ) throw new RuntimeException("Not in AR Following mode");
  }

  @Override
  public void rollback() {
  }
}
