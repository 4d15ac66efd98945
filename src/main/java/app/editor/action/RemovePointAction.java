/*
 * Removes the point at index and keeps the removed Vector2, so revert can put the same object back
 * at the same index. The actor's triangles are rebuilt after both steps.
 */
package app.editor.action;

import app.door.layout.panels.PolygonEditorActor;
import app.editor.model.ShapeModel;

import com.badlogic.gdx.math.Vector2;

public class RemovePointAction extends Action {
    public final int index;

    public RemovePointAction(int index) {
        super();
        this.index = index;
    }

    @Override
    public boolean apply(ShapeModel model) {
        Vector2 pLoc = model.points.remove(index);
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }
        // position is overwritten with the removed point, so revert restores that point only after
        // apply has run.
        position = pLoc;
        return true;
    }

    @Override
    public void revert(ShapeModel model) {
        model.points.add(index, position);
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }
    }
}
