/*
 * Draws three lines along edges of the axis-aligned bounds of a box, at the corner chosen by
 * placement, and keeps matching edges for getSegments. updateGeometry first enlarges the box's
 * origin vector on x and z by the stored factor and writes it back into the given box. It then
 * takes the minimum and maximum over the box corners. Each placement case adds a line to the
 * render data and an edge with the same endpoints, in the same order, so the cached segments
 * mirror what is drawn.
 */
package app.render.dimension;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;

/**
 * Dimension drawn as three lines along the edges of a box, starting at the corner
 * chosen by its placement.
 */
public final class LineDimension extends DimensionObj {

    /**
     * Corner of the box at which the dimension lines are drawn.
     */
    public enum Placement {
        FRONT_LEFT,
        FRONT_RIGHT,
        BACK_LEFT,
        BACK_RIGHT,
        SIDE
    }

    /**
     * Thickness of each line.
     */
    public final float                 thickness;
    /**
     * Read by each updateGeometry call to choose which three edges are drawn; it is final, so
     * another corner needs a new object.
     */
    public final Placement             placement;
    /**
     * Copied into the line width of the whole render data at the end of each update, while
     * thickness goes to each single line.
     */
    public final float                 extent;
    /**
     * Segments built by the last geometry update.
     */
    public final InnerArray<OrientedBox.Edge> segments;
    /**
     * Set from the constructor's color and passed to every line.
     */
    public final Color2                transform;
    /**
     * Stored as a multiplier, not the percentage the constructor receives.
     */
    public final float                 scale;

    /**
     * Creates a line dimension.
     *
     * @param thickness thickness of the lines
     * @param scale     percentage by which the box is enlarged horizontally
     * @param extent    line width of the rendered data
     * @param color     color of lines
     * @param root      root of this object
     */
    public LineDimension(
            final BasicObj root,
            final Placement placement,
            final float thickness,
            final float extent,
            final Color2 color,
            final float scale
    ) {
        super(root);
        segments = new InnerArray<>(3);
        transform = new Color2();
        transform.setFrom(color);
        this.thickness = thickness;
        this.extent = extent;

        setName("LineDimension");
        setPhysicMode(PhysicsMode.NO_PHYSIC);
        setPhysicalSupport(false);
        setSelectable(false);

        this.placement = placement;
        // Turns the percentage into a factor: 10 gives 10 / 100 + 1 = 1.1, 0 gives 1 (no
        // enlargement) and -50 gives 0.5.
        this.scale = scale / 100 + 1f;
    }

    /**
     * @return the current bounding box of this dimension.
     */
    @Override
    public OrientedBox getBox() {
        return boundingBox;
    }

    /**
     * Returns the edges built by the last updateGeometry and ignores the camera, unlike
     * ArcDimension, which recomputes visible edges on each call.
     */
    @Override
    public InnerArray<OrientedBox.Edge> getSegments(final Pointer.Camera2 cam) {
        return segments;
    }

    @Override
    public void updateGeometry(final Pointer.Camera2 cam2, final OrientedBox obb) {
        clearAll();
        boundingBox.setFrom(obb);

        final Lines3D.Lines3DData data = new Lines3D.Lines3DData();
        final DimensionGraphicsObj graphicsObj = new DimensionGraphicsObj(this);
        // Emptied before the switch adds its three edges, so the list holds only the latest update
        // and does not grow across calls.
        segments.clear();

        // Scale the box horizontally.
        final float scale = this.scale;

        Vector32 trans = obb.getOrigin();
        // Only x and z are scaled and the height is kept: with factor 1.1 an origin of (200, 80,
        // 400) becomes (220, 80, 440).
        trans.scaleComponents(scale, 1f, scale);

        // Writes the enlarged vector back into the caller's box with its axes and center as
        // before, so obb is changed by this call; boundingBox was set from obb before this step.
        obb.setAxesAndBounds(trans, obb.axisX, obb.axisY, obb.axisZ, obb.center);

        // Compute the axis-aligned bounds of the box corners
        final Vector32 bbmin = new Vector32(Float.POSITIVE_INFINITY);
        // Starting the minimum at positive infinity and the maximum at negative infinity lets the
        // first corner set both; if the box yields no corners they stay infinite.
        final Vector32 bbmax = new Vector32(Float.NEGATIVE_INFINITY);
        final Vector32 center = new Vector32(0);
        final Vector32 diag = new Vector32(Float.NEGATIVE_INFINITY);
        // After the loop bbmin and bbmax span all corners, e.g. corners with x of -1 and 3 give
        // bbmin.x = -1 and bbmax.x = 3; every placement below draws at height bbmin.y.
        for (final Vector32 c : obb.getCorners()) {
            bbmin.setValues(Math.min(bbmin.x, c.x), Math.min(bbmin.y, c.y), Math.min(bbmin.z, c.z));
            bbmax.setValues(Math.max(bbmax.x, c.x), Math.max(bbmax.y, c.y), Math.max(bbmax.z, c.z));
            diag.setVector(bbmax);
            diag.subVector(bbmin);

            center.setVector(bbmax);
            center.addVector(bbmin);
            center.scale(0.5f);
        }

        // Each corner case adds three lines, one along x, one vertical along y and one along z.
        switch (placement) {
            // All three lines start at the corner with the largest x and smallest z, running
            // toward smaller x, up to bbmax.y and toward larger z.
            case BACK_RIGHT:
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmin.z),
                        new Vector32(bbmin.x, bbmin.y, bbmin.z)
                ));
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        bbmax.x,
                        bbmax.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmin.z),
                        new Vector32(bbmax.x, bbmax.y, bbmin.z)
                ));
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        bbmax.x,
                        bbmin.y,
                        bbmax.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmin.z),
                        new Vector32(bbmax.x, bbmin.y, bbmax.z)
                ));
                break;
            // The x line runs along the largest-z edge toward larger x, the vertical line rises
            // from the corner with the smallest x and z, and the z line runs at the smallest x
            // from largest z back to smallest z.
            case FRONT_LEFT:
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmax.z,
                        bbmax.x,
                        bbmin.y,
                        bbmax.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmax.z),
                        new Vector32(bbmax.x, bbmin.y, bbmax.z)
                ));
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        bbmin.x,
                        bbmax.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmin.z),
                        new Vector32(bbmin.x, bbmax.y, bbmin.z)
                ));
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmax.z,
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmax.z),
                        new Vector32(bbmin.x, bbmin.y, bbmin.z)
                ));
                break;
            case SIDE:
                throw null;
            // The x and z lines start at the corner with the largest x and z, running toward
            // smaller x and smaller z, while the vertical line rises from the largest x and
            // smallest z.
            case FRONT_RIGHT:
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmax.z,
                        bbmin.x,
                        bbmin.y,
                        bbmax.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmax.z),
                        new Vector32(bbmin.x, bbmin.y, bbmax.z)
                ));
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        bbmax.x,
                        bbmax.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmin.z),
                        new Vector32(bbmax.x, bbmax.y, bbmin.z)
                ));
                data.addLine(
                        bbmax.x,
                        bbmin.y,
                        bbmax.z,
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmax.x, bbmin.y, bbmax.z),
                        new Vector32(bbmax.x, bbmin.y, bbmin.z)
                ));
                break;
            // All three lines start at the corner with the smallest x, y and z and run toward the
            // larger value on each axis.
            case BACK_LEFT:
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        bbmax.x,
                        bbmin.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmin.z),
                        new Vector32(bbmax.x, bbmin.y, bbmin.z)
                ));
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        bbmin.x,
                        bbmax.y,
                        bbmin.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmin.z),
                        new Vector32(bbmin.x, bbmax.y, bbmin.z)
                ));
                data.addLine(
                        bbmin.x,
                        bbmin.y,
                        bbmin.z,
                        bbmin.x,
                        bbmin.y,
                        bbmax.z,
                        thickness,
                        transform
                );
                segments.add(new OrientedBox.Edge(
                        new Vector32(bbmin.x, bbmin.y, bbmin.z),
                        new Vector32(bbmin.x, bbmin.y, bbmax.z)
                ));
                break;
        }
        // extent, not thickness, sets the width used for the whole data set.
        data.lineWidth = extent;
        EditorScene.addListener(graphicsObj, data);
    }
}
