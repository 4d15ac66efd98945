package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import com.badlogic.gdx.graphics.Pixmap;

public
class LoadMaskCommand extends CmdBase {
  public Pixmap mask;

  public
  LoadMaskCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdLoadMask";
  }

  @Override
  public void run() {
    // The project decides whether a mask can be taken; a false return is turned into an exception.
    boolean succ = project.setFrozenTexture(mask);
    if(!succ) throw new RuntimeException("Not in Freeze mode");
  }

  @Override
  public void rollback() {
  }
}
