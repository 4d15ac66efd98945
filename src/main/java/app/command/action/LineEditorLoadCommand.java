/*
 * Puts an image into the project's line editor as its preview, then loads the polygon stored under
 * the given name. With a null image, neither step happens.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Loads an image and a name into the line editor.
 */
public class LineEditorLoadCommand extends Command {

  public String name;

  public Pixmap image;

  public LineEditorLoadCommand(EditorScreen c) {
    super(c);
    label = "CmdLineEditorLoad";
  }

  @Override
  public void run() {
    Pixmap preview = image;
    if (preview != null) {
      project.lineEditor.setPreview(preview);
      project.lineEditor.loadPolygon(name);
    }
  }

  @Override
  public void rollback() {}
}
