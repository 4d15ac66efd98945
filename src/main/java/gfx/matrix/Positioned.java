/*
 * Abstract 3D position source. copyTo writes x(), y() and z() into any Vector3Base through its
 * set. getTranslation instead casts this to Matrix42 and reads values 12 to 14, so it needs the
 * instance to be a Matrix42.
 */
package gfx.matrix;

import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector3Base;

public abstract class Positioned {

    public static final Quaternion2 ZERO = new Quaternion2();

    public <V extends Vector3Base<V>> V copyTo(V out) {
        out.set(x(), y(), z());
        return out;
    }

    public abstract float x();

    public abstract float y();

    public abstract float z();

    public <V extends Vector3Base<V>> V getTranslation(V out) {
        // translation column of the 4x4 matrix
        final float[] values = ((Matrix42) this).values;
        out.set(values[12], values[13], values[14]);
        return out;
    }

}
