/*
 * Declares bounds queries, transform and offset setters, attribute lookup by key, and a ray test
 * whose result is an Intersection carrying a length and a label.
 */
package app.render.model.node;

import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

public interface ShaderSource {
    enum IntersectionMode {
        /**
         * Imposes a ray intersection test that uses the global bounding box.
         */
        GLOBALBOUNDINGBOX_INTERSECTION,
        /**
         * Imposes a ray intersection test that uses the triangles.
         */
        TRIANGLE_INTERSECTION,
        TRIANGLE_FAST_INTERSECTION
    }

    class Intersection extends Ray2.Length {
        public String label = "";
        /**
         * A single shared no-hit result with length -1 and an empty label.
         */
        public static final Intersection NONE = new Intersection(-1, "");

        public Intersection(float length, String label) {
            super(length);
            this.label = label;
        }
    }

    OrientedBox getMax();
    OrientedBox getMin();
    ConvexHull getBounds();
    ConvexHull getCenter();

    void setTransform(Matrix42 transform);
    Vector32 getAttribute(String key);

    void setOffset(Vector32 offset);

    Intersection createShader(Ray2 ray, IntersectionMode mode);
}
