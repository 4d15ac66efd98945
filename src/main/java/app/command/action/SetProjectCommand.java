package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.view.overlay.AbstractView.ViewState;

public
class SetProjectCommand extends CmdBase {
  public ViewState viewState;

  public
  SetProjectCommand(final EditorScreen project) {
    super(project);
    this.label = SetProjectCommand.class.getName();
  }

  @Override
  public void run() {
    // The view controller applies the state; viewState is separate from the
    // project field.
    project.viewStateHolder.updateState(viewState);
  }

  @Override
  public void rollback() {
  }
}
