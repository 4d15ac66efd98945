/*
 * Draws three split lines measuring a box along x, y and z from a shifted corner, plus a
 * translucent quad over the box footprint on the floor. updateGeometry points the box axes toward
 * the positive world axes, moves the corner by half the origin vector and flips axes by placement.
 * It then calls addTick once per axis. Each call adds two flat lines with a gap between them and
 * returns an edge kept for getSegments. The lines and the quad reach the editor scene through two
 * separate graphics children.
 */
package app.render.dimension;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import scene.quad.ColorQuad3D.ColorQuad3DState;

/**
 * Dimension showing the three sizes of a box with a split line along each axis,
 * together with a quad covering the box footprint on the floor.
 */
public final class PrettyLineDimension extends DimensionObj {

    /**
     * Shared by every instance as scratch space for addTick, whose returned edge copies its end
     * out of scratchEnd because the next call overwrites it.
     */
    public static final Vector32 scratchStart = new Vector32(0);
    public static final Vector32 scratchEnd = new Vector32(0);

    /**
     * cache containing the segments.
     */
    public final InnerArray<OrientedBox.Edge> segments;
    public final Color2        transform;
    /**
     * Mutable and read at each updateGeometry; only FRONT_LEFT, FRONT_RIGHT and BACK_RIGHT flip
     * axes, and any other value leaves them as oriented.
     */
    public       LineDimension.Placement placement;

    public PrettyLineDimension(final BasicObj root, final Color2 color) {
        super(root);
        segments = new InnerArray<>(3);
        transform = new Color2();
        transform.setFrom(color);
        placement = LineDimension.Placement.FRONT_RIGHT;

        setName("PrettyLineDimension");
        setPhysicMode(PhysicsMode.NO_PHYSIC);
        setPhysicalSupport(false);
        setSelectable(false);
    }

    @Override
    public OrientedBox getBox() {
        return boundingBox;
    }

    /**
     * @return the segments computed by the last geometry update
     */
    @Override
    public InnerArray<OrientedBox.Edge> getSegments(final Pointer.Camera2 cam) {
        return segments;
    }

    @Override
    public void updateGeometry(final Pointer.Camera2 cam2, final OrientedBox obb) {
        clearAll();

        this.boundingBox.setFrom(obb);

        final Vector32 trans = obb.getOrigin();
        final Vector32 corner = obb.getCorner();
        final Matrix42 matrix = obb.getMatrixCopy();

        // put bounding box on floor
        final Vector32 transMatrix = matrix.getTranslation();
        // The matrix given to the floor quad gets a translation height of zero, keeping its x and
        // z.
        matrix.setTranslation(transMatrix.x, 0f, transMatrix.z);
        corner.y = 0f;

        // Compute axis that should be used
        final OrientedBox reverseBox = boundingBox;
        final LineDimension.Placement placement = this.placement;
        final Vector32 tmpX = reverseBox.getAxisX();
        final Vector32 tmpY = reverseBox.getAxisY();
        final Vector32 tmpZ = reverseBox.getAxisZ();

        // Orient each axis towards the matching positive world axis
        tmpX.scale(tmpX.dotVector(Vector32.X) < 0 ? -1 : 1);
        tmpY.scale(tmpY.dotVector(Vector32.Y) < 0 ? -1 : 1);
        tmpZ.scale(tmpZ.dotVector(Vector32.Z) < 0 ? -1 : 1);

        // Half of the box size
        final Vector32 halfOrigin = reverseBox.getOrigin();
        halfOrigin.scale(0.5f);

        final Vector32 cornerF = reverseBox.getCorner();

        final Lines3D.Lines3DData data = new Lines3D.Lines3DData();

        // Move the corner by half the size along each axis
        final Vector32 origin1 = new Vector32(tmpX);
        origin1.scale(halfOrigin.x);
        cornerF.addVector(origin1);
        final Vector32 origin2 = new Vector32(tmpY);
        origin2.scale(halfOrigin.y);
        cornerF.subVector(origin2);
        final Vector32 origin3 = new Vector32(tmpZ);
        origin3.scale(halfOrigin.z);
        cornerF.addVector(origin3);

        // Flipping after the corner shift changes only the direction the ticks run, not where they
        // start.
        switch (placement) {
            case FRONT_LEFT:
                tmpZ.scale(-1f);
                break;
            case FRONT_RIGHT:
                tmpZ.scale(-1f);
                tmpX.scale(-1f);
                break;
            case BACK_RIGHT:
                tmpX.scale(-1f);
                break;
            default:
        }

        // Added on x and z, not y, to set the lines apart: the x line at +150 z, the y line at
        // +150 on both, the z line at +150 x.
        final float textPositionY = 150;
        segments.clear();

        /* Start Line Dimension Creation */

        // One split line per axis
        final Vector32 dimBl = new Vector32(cornerF);
        dimBl.add(0, 0, textPositionY);
        // Each tick is as long as the matching component of obb's origin vector.
        segments.add(addTick(dimBl, tmpX, trans.x, data));
        final Vector32 dimBr = new Vector32(cornerF);
        dimBr.add(textPositionY, 0, textPositionY);
        segments.add(addTick(dimBr, tmpY, trans.y, data));
        final Vector32 dimTr = new Vector32(cornerF);
        dimTr.add(textPositionY, 0, 0);
        segments.add(addTick(dimTr, tmpZ, trans.z, data));

        data.lineWidth = 3f;
        EditorScene.addListener(new DimensionGraphicsObj(this), data);

        // The quad gets its own graphics child, and its color is white with every channel, alpha
        // included, multiplied by 0.2.
        final DimensionGraphicsObj graphicsObj = new DimensionGraphicsObj(this);
        final float x = trans.x;
        final float z = trans.z;
        final Color2 color = Colors.WHITE.cpy();
        color.set(color.red*0.2f, color.green*0.2f, color.blue*0.2f, color.alpha*0.2f);
        EditorScene.addListener(graphicsObj, new ColorQuad3DState(x, z, matrix, color));
    }

    /**
     * Adds a line of the given length along the direction, leaving a gap in its middle.
     */
    public final OrientedBox.Edge addTick(
            final Vector32 opposite,
            final Vector32 direction,
            final float amplitude,
            final Lines3D.Lines3DData lines
    ) {
        final float offset = 100f;
        final float mid = amplitude / 2;
        final float start = Math.max(mid - offset, 2f);
        final Vector32 targetPos = scratchStart;
        final Vector32 targetEnd = scratchEnd;
        targetPos.setVector(opposite);
        targetEnd.setVector(opposite);
        targetEnd.add(direction.x * start, direction.y * start, direction.z * start);
        lines.addFlatLine(
                targetPos.x,
                targetPos.y,
                targetPos.z,
                targetEnd.x,
                targetEnd.y,
                targetEnd.z,
                transform
        );

        final float end = Math.min(mid + offset, amplitude - 2f);
        targetPos.setVector(opposite);
        targetPos.add(direction.x * end, direction.y * end, direction.z * end);
        targetEnd.setVector(opposite);
        targetEnd.add(direction.x * amplitude, direction.y * amplitude, direction.z * amplitude);
        lines.addFlatLine(
                targetPos.x,
                targetPos.y,
                targetPos.z,
                targetEnd.x,
                targetEnd.y,
                targetEnd.z,
                transform
        );
        // The edge spans the whole tick from opposite to its far end; targetEnd is copied because
        // it is the shared scratch vector, while opposite is kept as passed.
        return new OrientedBox.Edge(opposite, new Vector32(targetEnd));
    }

}
