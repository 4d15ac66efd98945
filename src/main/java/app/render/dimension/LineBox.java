package app.render.dimension;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * Dimension represented as a box.
 */
public final class LineBox extends DimensionObj {

    /**
     * Visible edges of the box.
     */
    public final InnerArray<OrientedBox.Edge> segments;
    public final Color2        transform;
    public final float         thickness;

    /**
     * Creates a box dimension.
     *
     * @param thickness thickness of lines
     * @param color     color of lines
     * @param root      root of the graphics of those lines
     */
    public LineBox(final BasicObj root, final float thickness, final Color2 color) {
        super(root);
        // Initial capacity only; getSegments fills it with the visible edges for the camera.
        segments = new InnerArray<>(3);
        transform = new Color2();
        transform.setFrom(color);
        this.thickness = thickness;

        setName("LineBox");
        setPhysicMode(PhysicsMode.NO_PHYSIC);
        setPhysicalSupport(false);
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
     * @return the lines corresponding to this {@link #boundingBox}
     */
    @Override
    public InnerArray<OrientedBox.Edge> getSegments(final Pointer.Camera2 cam) {
        // Recomputed from the stored box and the given camera on each call. The same array is
        // returned each time, so callers must not keep it.
        boundingBox.collectVisibleEdges(segments, cam);
        return segments;
    }

    @Override
    public void updateGeometry(final Pointer.Camera2 cam2, final OrientedBox obb) {
        clearAll();
        boundingBox.setFrom(obb);

        final Lines3D.Lines3DData data = new Lines3D.Lines3DData();
        final DimensionGraphicsObj graphicsObj = new DimensionGraphicsObj(this);

        // Skips null entries, so the number of drawn edges can be lower than the number the box
        // reports.
        for (final OrientedBox.Edge e : obb.getEdges()) {
            if (e != null) {
                data.addLine(
                        e.start.x,
                        e.start.y,
                        e.start.z,
                        e.end.x,
                        e.end.y,
                        e.end.z,
                        thickness,
                        transform
                );
            }
        }
        // Fixed width: unlike LineDimension, this class has no parameter for the line width.
        data.lineWidth = 3f;
        EditorScene.addListener(graphicsObj, data);
    }

}
