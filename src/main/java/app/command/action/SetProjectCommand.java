package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.view.overlay.AbstractView.ViewState;

public
class SetProjectCommand extends CmdBase {
  public ViewState project2;

  public
  SetProjectCommand(final EditorScreen project) {
    super(project);
    this.label = SetProjectCommand.class.getName();
  }

  @Override
  public void run() {
    // The view controller applies the state; project2 is a ViewState and is separate from the
    // project field.
    project.viewStateHolder.updateState(project2);
  }

  @Override
  public void rollback() {
  }
}
