/*
 * Collects path commands as points: each drawing call appends a point to contours and moves cursor
 * there. endPath records the current contour in paths, and closePath starts an empty contour with
 * the cursor at zero. contours starts null, so closePath must run before the first point.
 */
package gltf.json;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;

public class PathBuilder extends PathListener {

    public final InnerArray<InnerArray<Vector22>> paths = new InnerArray<>(16);
    public InnerArray<Vector22> contours;
    public final Vector22 cursor = new Vector22();

    @Override
    public void beginPath() {
        // Re-adds a copy of the contour's first point, so the contour must already hold one.
        final Vector22 v = contours.get(0).copy();
        contours.add(v);
        cursor.set(v);
    }

    @Override
    public void endPath() {
        // Stores the list itself, so closePath must follow before new points are added, or they
        // join this stored contour.
        paths.add(contours);
    }

    @Override
    public void curveTo(float ex, float ey) {
        // Curves become a straight line to their end point.
        lineTo(ex, ey);
    }

    @Override
    public void horizontalTo(float ex) {
        lineTo(ex, cursor.y);
    }

    @Override
    public void verticalTo(float ey) {
        lineTo(cursor.x, ey);
    }

    @Override
    public void moveTo(float ex, float ey) {
        relativeLineTo(ex, ey);
    }

    @Override
    public void relativeHorizontalTo(float ex) {
        relativeLineTo(ex, 0);
    }

    @Override
    public void relativeVerticalTo(float ey) {
        relativeLineTo(0, ey);
    }

    @Override
    public void lineTo(float ex, float ey) {
        final Vector22 v = new Vector22(ex, ey);
        contours.add(v);
        cursor.set(v);
    }

    @Override
    public void relativeLineTo(float ex, float ey) {
        // Offsets from the cursor: with the cursor at (2, 3), relativeLineTo(1, -1) adds (3, 2).
        final Vector22 v = new Vector22(ex, ey);
        v.addVector(cursor);
        contours.add(v);
        cursor.set(v);
    }

    @Override
    public void closePath() {
        contours = new InnerArray<>(16);
        cursor.setAll(0);
    }
}
