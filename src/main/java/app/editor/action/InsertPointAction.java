/*
 * Adds position as a new polygon point and records its index so revert can remove it again. With
 * autoInsert and at least three points, the point goes into the edge nearest to it, between that
 * edge's two end points. Otherwise it is appended at the end.
 */
package app.editor.action;

import app.door.layout.panels.PolygonEditorActor;
import app.editor.model.ShapeModel;

import java.util.ArrayList;
import java.util.List;

public class InsertPointAction extends Action {

    public final boolean autoInsert;

    public int index;

    public InsertPointAction(int x, int y, boolean autoInsert) {
        super(x, y);
        this.autoInsert = autoInsert;
    }

    @Override
    public boolean apply(ShapeModel model) {

        // Appending at the end is the default, used when autoInsert is off, when there are fewer
        // than three points, or when no edge wins.
        int insertAt = model.points.size();

        if (autoInsert && model.points.size() >= 3) {
            Double minDistance = Double.MAX_VALUE;

            List<Integer> indexes = new ArrayList<Integer>();

            for (int i = 0; i < model.points.size(); i++) {
                // The modulo wraps the last point to index 0, so the closing edge is checked too.
                // nextIdx is the insert index that places the new point between the edge's ends:
                // with 4 points, i=3 gives nextIdx 0, between point 3 and point 0.
                int nextIdx = (i + 1) % model.points.size();
                Double dist = model.distanceToSegment(position, model.points.get(i), model.points.get(nextIdx), false);
                if (dist < minDistance) {
                    indexes.clear();
                    indexes.add(nextIdx);
                    minDistance = dist;
                } else if (dist.equals(minDistance)) {
                    indexes.add(nextIdx);
                }
            }

            if (indexes.isEmpty()) {
                // no nearest edge: keep appending at the end
            } else if (indexes.size() == 1) {
                insertAt = indexes.get(0);
            } else {
                // Ties are resolved by measuring each tied edge again with the last argument set
                // to true and keeping the smallest result. The value -1 marks that no candidate
                // has been chosen yet.
                insertAt = -1;
                minDistance = Double.MAX_VALUE;
                for (int i = 0; i < indexes.size(); i++) {
                    int index = indexes.get(i);
                    // Java's % keeps the sign, so index 0 gives prev -1. Adding the size wraps it:
                    // with 4 points, -1 becomes pIdx 3.
                    int prev = (index - 1) % model.points.size();
                    int pIdx = (model.points.size() + prev) % model.points.size();
                    Double distEnd = model.distanceToSegment(position, model.points.get(pIdx), model.points.get(index), true);
                    if (distEnd < minDistance) {
                        minDistance = distEnd;
                        insertAt = indexes.get(i);
                    }
                }
                // If no tie-break distance was below Double.MAX_VALUE, the point falls back to
                // being appended.
                if (insertAt <= -1) {
                    insertAt = model.points.size();
                }
            }
        }
        model.points.add(insertAt, position);
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }

        // The chosen index is stored because revert removes the point at this index.
        this.index = insertAt;
        return true;
    }

    @Override
    public void revert(ShapeModel model) {
        model.points.remove(index);
        if (model.listener != null) {
            ((PolygonEditorActor) model.listener).updateTriangles();
        }
    }
}
