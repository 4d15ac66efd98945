/*
 * Pairs a Vector32 position with a FloatColor and compares both by value. set copies every
 * component from another placement into this one's existing objects, so the two never share
 * instances afterwards. Equality needs the exact Placement class, and hashCode combines position
 * then color.
 */
package d.a.a.b.g.geometry;

import app.common.CommonUtils;
import java.io.Serializable;

public class Placement implements Serializable {
    public Vector32 position;
    public FloatColor color;

    public Placement(Vector32 aPosition, FloatColor aColor) {
        position = aPosition;
        color = aColor;
    }

    public final void set(Placement source) {
        // Both placements must already hold a non-null position and color, otherwise a
        // NullPointerException is thrown, possibly after some components were already copied.
        position.x = source.position.x;
        position.y = source.position.y;
        position.z = source.position.z;
        color.r = source.color.r;
        color.g = source.color.g;
        color.b = source.color.b;
        color.a = source.color.a;
    }
    @Override
    public boolean equals(Object other) {
        boolean ret = other != null && other.getClass().equals(Placement.class);
        if (ret) {
            Placement o = (Placement) other;
            ret = CommonUtils.equalsNullSafe(position, o.position);
            if (!ret) return ret;
            ret = CommonUtils.equalsNullSafe(color, o.color);
            if (!ret) return ret;
        }
        return ret;
    }
    @Override
    public int hashCode() {
        int ret = 0;
        ret = CommonUtils.combineHash(ret, position);
        ret = CommonUtils.combineHash(ret, color);
        return ret;
    }

}
