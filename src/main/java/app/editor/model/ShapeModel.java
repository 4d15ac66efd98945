/*
 * Mutable point list for the edited shape, plus the geometry used to hit-test it. The hit radius
 * grows with screen density, zoom and scale and must be recomputed through updateHitRadius when
 * those change. findPointIndex uses it to pick a point, and movePoint tells the listener to
 * rebuild its triangles.
 */
package app.editor.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import app.door.layout.panels.PolygonEditorActor;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape model
 */

public class ShapeModel implements Disposable {

    public float scale;
    public float zoom;
    /**
     * In pixels; truncated to an int.
     */
    public int hitRadius;

    public final List<Vector2> points;
    public final Listener listener;

    /**
     * Has no methods; movePoint requires the instance to be a PolygonEditorActor.
     */
    public interface Listener {

    }

    public ShapeModel(Listener listener) {
        this.zoom = 1.0f;
        this.scale = 1.0f;
        this.points = new ArrayList<>();
        this.listener = listener;
        this.updateHitRadius();
    }

    public final void updateHitRadius() {
        // For example, density 2 with zoom and scale at 1 gives 30 × 2 = 60 pixels.
        this.hitRadius = (int) (30.0f * Gdx.graphics.getDensity() * this.zoom * this.scale);
    }

    /**
     * Gets the closed points
     *
     * @return the points
     */

    public List<Vector2> getClosedPoints() {
        final List<Vector2> points = new ArrayList<>(this.points);
        // The first point is appended only when the shape has three or more points, so (a,b,c)
        // becomes (a,b,c,a) and two points stay open.
        if (points.size() > 2) points.add(points.get(0));
        return points;
    }

    // Squared distance from p to the segment ab; with edge set, squared distance
    // from the projection of p on the line ab to the nearer end of the segment.
    public final double distanceToSegment(Vector2 p, Vector2 a, Vector2 b, boolean edge) {
        final double lineLength = squaredDistance(a.x, a.y, b.x, b.y);
        if (!edge && lineLength == 0.0) {
            return squaredDistance(p.x, p.y, a.x, a.y);
        } else {
            // r is the projection of p along ab: 0 at a, 1 at b; for a=(0,0), b=(10,0), p=(5,3), r
            // is 0.5.
            double r = ((p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y)) / lineLength;
            if (!edge && r < 0) {
                return squaredDistance(p.x, p.y, a.x, a.y);
            } else if (!edge && r > 1) {
                return squaredDistance(p.x, p.y, b.x, b.y);
            } else {
                Vector2 i = new Vector2((float) (a.x + ((b.x - a.x) * r)), (float) (a.y + ((b.y - a.y) * r)));
                if (edge) {
                    double aD = squaredDistance(a.x, a.y, i.x, i.y);
                    double bD = squaredDistance(b.x, b.y, i.x, i.y);
                    return Math.min(aD, bD);
                } else {
                    // In the example, i is (5,0), giving 9; with edge set, the result is min(25,
                    // 25), which is 25.
                    return squaredDistance(p.x, p.y, i.x, i.y);
                }
            }
        }
    }

    public static double squaredDistance(double x1, double y1, double x2, double y2) {
        final double dx = x1 - x2, dy = y1 - y2;
        return (dx * dx) + (dy * dy);
    }

    public Vector2 getPoint(int index) {
        // Out-of-range indices, including -1, return null instead of throwing.
        return (index >= 0 && index < this.points.size()) ? this.points.get(index) : null;
    }

    @Override
    public void dispose() {
        this.points.clear();
    }

    public void movePoint(int pointIndex, int x, int y) {
        final Vector2 point = this.getPoint(pointIndex);
        if (point != null) {
            point.set(x, y);
            if (listener != null) {
                ((PolygonEditorActor) this.listener).updateTriangles();
            }
        }
    }

    public int findPointIndex(Vector2 target) {
        for (int i = 0; i < this.points.size(); i++) {
            final Vector2 point = this.points.get(i);
            // Inclusive radius; when points overlap, the lowest index wins because the scan stops
            // at the first hit.
            if (point.dst(target) <= this.hitRadius) {
                return i;
            }
        }
        return -1;
    }

}
