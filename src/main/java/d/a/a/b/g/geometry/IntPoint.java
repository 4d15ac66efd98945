/*
 * Mutable 2D integer point, defaulting to (0, 0), whose set method copies another point's
 * coordinates in place. Equality demands the exact IntPoint class and compares x and y, and
 * hashCode combines the same fields starting from 0.
 */
package d.a.a.b.g.geometry;

import app.common.CommonUtils;
import java.io.Serializable;

public class IntPoint implements Serializable {
    public int x, y;

    public IntPoint() {
        this(0, 0);
    }
    public IntPoint(int aX, int aY) {
        x = aX;
        y = aY;
    }
    public void set(IntPoint other) {
        x = other.x;
        y = other.y;
    }
    @Override
    public boolean equals(Object other) {
        boolean ret = other != null && other.getClass().equals(IntPoint.class);
        if (ret) {
            IntPoint otherIntPoint = (IntPoint) other;
            ret = CommonUtils.equalsNullSafe(x, otherIntPoint.x) &&
                    CommonUtils.equalsNullSafe(y, otherIntPoint.y);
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
    @Override
    public String toString() {
        // For x 3 and y -2 this returns "[3, -2]".
        return "[" + x + ", " + y + "]";
    }
}
