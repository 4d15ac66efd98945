/*
 * Keeps a named mesh asset built from 2D points. The constructor lifts the source to z = 0 twice,
 * keeping one list as given and shifting the other so its bounding box centers on the origin. The
 * static helpers measure, mirror and translate point lists, returning new vectors and leaving the
 * input lists unchanged. dispose empties all three lists, including the source list the caller
 * passed in.
 */
package app.render.mesh;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.assets.Asset;
import app.assets.descriptors.AssetDescriptor2;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * Mesh built from 2D source points, with 3D copies of them
 */
public class MeshData implements Asset {
    /** mirror mode */
    public enum MirrorMode {
        MIRROR_MODE_X,
        MIRROR_MODE_Y,
    }

    public final AssetDescriptor2 owner;

    public String name;
    public final InnerArray<Vector22> source;
    public final InnerArray<Vector32> copy;
    /** the source points, centered around the origin */
    public final InnerArray<Vector32> points;

    /**
     * Each call makes fresh vectors, so the two constructor calls give independent lists and
     * centering points leaves copy unchanged.
     */
    public final InnerArray<Vector32> copyVertices() {
        final InnerArray<Vector32> out = new InnerArray<>(16);

        for (final Vector22 source : source) {
            out.add(new Vector32(source, 0));
        }

        return out;
    }

    public static Vector32 getSize(final InnerArray<Vector32> points) {
        final BoundingBox box = new BoundingBox();
        final Vector32 size = new Vector32(0.0F);

        box.inf();

        points.forEach(point -> box.ext(point.x, point.y, point.z));

        // Example: points (0, 0, 0) and (2, 3, 0) give size (2, 3, 0).
        size.setValues(box.getWidth(), box.getHeight(), box.getDepth());

        return size;
    }

    public static InnerArray<Vector32> mirror(final InnerArray<Vector32> points, final MirrorMode mode) {
        final InnerArray out = new InnerArray<>(16);

        if (!points.isEmpty()) {
            for (final Vector32 point : points) {
                final Vector32 temp = new Vector32(point);

                switch (mode) {
                    // MIRROR_MODE_X negates y and MIRROR_MODE_Y negates x; an empty input skips
                    // all of this and returns an empty list.
                    case MIRROR_MODE_X:
                        temp.y *= -1;
                    break;

                    case MIRROR_MODE_Y:
                        temp.x *= -1;
                }

                out.add(temp);
            }

            // mirroring flips the winding order, so the vertices are reversed
            {
                // Reversal reads from a snapshot because writing in place would overwrite items
                // not yet moved; for example [a, b, c] becomes [c, b, a].
                final Object[] elements = out.toArray();

                int currentPosition = 0;
                while(currentPosition < out.size) {
                    out.items[out.size - currentPosition - 1] = elements[currentPosition];
                    currentPosition++;
                }
            }
        }

        return out;
    }

    public static InnerArray<Vector32> translate(final InnerArray<Vector32> vertices, final Vector32 offset) {
        final InnerArray<Vector32> out = new InnerArray<>(16);

        for (final Vector32 position : vertices) {
            final Vector32 temp = new Vector32(position);

            temp.addVector(offset);

            out.add(temp);
        }

        return out;
    }

    public MeshData(final AssetDescriptor2 owner, final String name, final InnerArray<Vector22> source) {
        this.owner = owner;
        this.name = name;

        this.source = source;
        this.copy = copyVertices();

        this.points = copyVertices();

        {
            // The center must be fully computed before any point is shifted. Example: source (0,
            // 0) and (4, 2) give center (2, 1, 0), so points become (-2, -1, 0) and (2, 1, 0).
            final BoundingBox box = new BoundingBox();
            box.inf();
            points.forEach(point -> box.ext(point.x, point.y, point.z));
            final Vector32 center = new Vector32(box.getCenterX(), box.getCenterY(), box.getCenterZ());
            points.forEach(point -> point.subVector(center));
        }
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return owner;
    }

    @Override
    public void dispose() {
        points.clear();
        copy.clear();
        source.clear();
    }
}
