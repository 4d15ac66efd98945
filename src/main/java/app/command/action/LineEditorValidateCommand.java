/*
 * Acts only when the line editor has a cache. It trims the editor's point list and emits a
 * LineShape built from those points and their text form.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.editor.model.ModelHistory;
import app.editor.line.LineEditor;
import app.editor.line.LineShape;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Validates the line editor: drops an unpaired last point and hands the resulting shape to the
 * editor's listener.
 */
public class LineEditorValidateCommand extends Command {

  public LineEditorValidateCommand(EditorScreen ctx) {
    super(ctx);
    label = "CmdLineEditorValidate";
  }

  @Override
  public void run() {
    LineEditor inputRouter = project.lineEditor;
    if (inputRouter.cache != null) {
      // An odd count drops the last point from the editor's own list. For example, 5 points become
      // 4.
      if (inputRouter.points.size() % 2 != 0) {
        List<Vector2> points = inputRouter.points;
        points.remove(points.size() - 1);
      }
      // The text form is computed after the trim, starting at index 0, so it covers the same
      // points as the shape.
      LineShape polygon = new LineShape(inputRouter.points, ModelHistory.toText(inputRouter.points, 0));
      inputRouter.cache.emit(polygon);
    }
  }

  @Override
  public void rollback() {}
}
