/*
 * Mutable 2D point with public float coordinates, defaulting to the origin. Equality demands the
 * exact FloatPoint class and compares x then y, and hashCode combines the same two fields starting
 * from 0.
 */
package d.a.a.b.g.geometry;

import app.common.CommonUtils;
import java.io.Serializable;

public class FloatPoint implements Serializable {
    public float x, y;

    public FloatPoint() {
        this(0, 0);
    }
    public FloatPoint(float aX, float aY) {
        x = aX;
        y = aY;
    }
    public void set(FloatPoint other) {
        // Copies both values in place rather than sharing the argument; a null argument throws
        // NullPointerException.
        x = other.x;
        y = other.y;
    }
    @Override
    public boolean equals(Object other) {
        boolean ret = other != null && other.getClass().equals(FloatPoint.class);
        if (ret) {
            FloatPoint otherFloatPoint = (FloatPoint) other;
            ret = CommonUtils.equalsNullSafe(x, otherFloatPoint.x) &&
                    CommonUtils.equalsNullSafe(y, otherFloatPoint.y);
        }
        return ret;
    }
    @Override
    public int hashCode() {
        int ret = 0;
        ret = CommonUtils.combineHash(ret, x);
        ret = CommonUtils.combineHash(ret, y);
        return ret;
    }
}
