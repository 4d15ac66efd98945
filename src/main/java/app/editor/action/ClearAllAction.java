/*
 * Removes every point of a ShapeModel while keeping a copy, so revert can put the same points back
 * in the same order; the actor's triangles are rebuilt after each change.
 */
package app.editor.action;

import app.door.layout.panels.PolygonEditorActor;
import app.editor.model.ShapeModel;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class ClearAllAction extends Action {

    public final List<Vector2> snapshot = new ArrayList<Vector2>(10);

    public ClearAllAction() {
        super();
    }

    @Override
    public boolean apply(ShapeModel model) {
        // The old snapshot is emptied first, so the snapshot always matches the points taken by
        // the most recent apply.
        snapshot.clear();
        snapshot.addAll(model.points);
        model.points.clear();
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }
        return true;
    }

    @Override
    public void revert(ShapeModel model) {
        List<Vector2> savedPoints = snapshot;
        model.points.clear();
        model.points.addAll(savedPoints);
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }
    }
}
