/*
 * Polygon actor for the filled shape. It maps actor events to history actions: a move with no
 * point index inserts a closed-shape point, and an insert event on an existing point removes it.
 */
package app.editor.fill;

import com.badlogic.gdx.math.Vector2;

import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.ShapeStyle;
import app.editor.action.InsertPointAction;
import app.editor.action.RemovePointAction;

/**
 * FillTool
 */

public class FillTool extends PolygonEditorActor {

    @Override
    public ShapeStyle createShapeStyle() {
        return new FillStyle();
    }

    @Override
    public void onPointMoved(int index, Vector2 point) {
        // An index of -1 means no existing point; coordinates are truncated to ints, so (12.7,
        // 3.2) becomes (12, 3).
        if (index == -1) {
            // The true redo flag records the action on the undo stack and clears the redo stack
            // when the action succeeds.
            this.history.apply(new InsertPointAction((int) point.x, (int) point.y, true), true);
        }
    }

    @Override
    public void onPointInserted(int index, Vector2 point) {
        if (index != -1) {
            // Any valid index is removed, unlike LineTool, which removes only the last point.
            this.history.apply(new RemovePointAction(index), true);
        }
    }

    @Override
    public boolean isEditable(int index) {
        // Every point can be edited.
        return true;
    }

}
