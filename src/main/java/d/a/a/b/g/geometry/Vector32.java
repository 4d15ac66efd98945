/*
 * Mutable 3D vector of public float components that start at zero with the no-argument
 * constructor. Equality needs the exact Vector32 class and compares x, y and z, and hashCode
 * combines them in that order starting from 0.
 */
package d.a.a.b.g.geometry;

import app.common.CommonUtils;
import java.io.Serializable;

public class Vector32 implements Serializable {
    public float x, y, z;

    public Vector32() {
    }
    public Vector32(float aX, float aY, float aZ) {
        x = aX;
        y = aY;
        z = aZ;
    }
    public Vector32(Vector32 source) {
        // Copies the three components, so later changes to either vector do not affect the other;
        // a null source throws NullPointerException.
        this(source.x, source.y, source.z);
    }
    @Override
    public boolean equals(Object other) {
        boolean ret = other != null && other.getClass().equals(Vector32.class);
        if (ret) {
            Vector32 v = (Vector32) other;
            ret = CommonUtils.equalsNullSafe(x, v.x) &&
                    CommonUtils.equalsNullSafe(y, v.y) &&
                    CommonUtils.equalsNullSafe(z, v.z);
        }
        return ret;
    }
    @Override
    public int hashCode() {
        int ret = 0;
        ret = CommonUtils.combineHash(ret, x);
        ret = CommonUtils.combineHash(ret, y);
        ret = CommonUtils.combineHash(ret, z);
        return ret;
    }

    @Override
    public String toString() {
        // For (1, 2, 3) this gives "[1.0, 2.0, 3.0]".
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
