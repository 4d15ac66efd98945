/*
 * Draws every non-null edge of an oriented box as a line strip in a stored color, and reports the
 * box edges the camera can see. updateGeometry rebuilds the graphics from a box, and getSegments
 * refills one reused edge list from that box on each call.
 */
package app.render.dimension;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.scene.model.primitive.LineStrip3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * Display a dimension represented by a box.
 */
public final class ArcDimension extends DimensionObj {

    /**
     * Reused by each getSegments call, so a caller reads a list that the next call overwrites.
     */
    public final InnerArray<OrientedBox.Edge> segments;
    public final Color2    transform;

    public ArcDimension(final BasicObj root, Color2 color) {
        super(root);
        segments = new InnerArray<>(3);
        transform = new Color2();
        transform.setFrom(color);

        setPhysicalSupport(false);
        setPhysicMode(PhysicsMode.NO_PHYSIC);
        setSelectable(false);
    }

    /**
     * @return the current bounding box of this dimension.
     */
    @Override
    public OrientedBox getBox() {
        return boundingBox;
    }

    /**
     * @return the lines corresponding to internal Box. This is a cache and should not be edited
     */
    @Override
    public InnerArray<OrientedBox.Edge> getSegments(final Pointer.Camera2 cam) {
        boundingBox.collectVisibleEdges(segments, cam);
        return segments;
    }

    @Override
    public void updateGeometry(final Pointer.Camera2 camera, final OrientedBox obb) {
        clearAll();
        boundingBox.setFrom(obb);

        final LineStrip3D.LineStrip3DData data = new LineStrip3D.LineStrip3DData(3f);

        for (final OrientedBox.Edge e : obb.getEdges()) {
            // Edges reported as null are skipped, so the strip holds only the edges that exist.
            if (e != null) {
                data.segments.add(new LineStrip3D.LineStrip3DSegment(
                        e.start.x,
                        e.start.y,
                        e.start.z,
                        e.end.x,
                        e.end.y,
                        e.end.z,
                        10f,
                        30f,
                        transform
                ));
            }
        }
        // Registers the strip data with the editor scene through a new graphics child of this
        // dimension, one per update.
        EditorScene.addListener(new DimensionGraphicsObj(this), data);
    }

}
