/*
 * Polygon actor for the polyline. A move with no point index appends an open-path point, and an
 * insert event removes a point only when it is the last one, so the line can only shrink from its
 * end.
 */
package app.editor.line;

import com.badlogic.gdx.math.Vector2;

import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.ShapeStyle;
import app.editor.action.InsertPointAction;
import app.editor.action.RemovePointAction;

/**
 * LineTool
 */

public class LineTool extends PolygonEditorActor {

    @Override
    public ShapeStyle createShapeStyle() {
        return new LineStyle();
    }

    @Override
    public void onPointMoved(int index, Vector2 point) {
        // -1 marks a position that is not an existing point; x and y are truncated to ints.
        if (index == -1) {
            // false passes the open-path variant of the insert, unlike FillTool's true.
            this.history.apply(new InsertPointAction((int) point.x, (int) point.y, false), true);
        }
    }

    @Override
    public void onPointInserted(int index, Vector2 point) {
        if (index != -1) {
            // Only the tail can be removed; with 4 points only index 3 qualifies, and indices 0 to
            // 2 are ignored.
            if (index == this.pointStore.points.size() - 1) {
                this.history.apply(new RemovePointAction(index), true);
            }
        }
    }

    @Override
    public boolean isEditable(int index) {
        // Every point can be edited.
        return true;
    }

}
