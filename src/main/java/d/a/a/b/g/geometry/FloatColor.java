/*
 * Mutable colour of four public float channels, red, green, blue and alpha, with the no-argument
 * constructor giving opaque black (0, 0, 0, 1). hashCode folds the channels in r, g, b, a order
 * starting from 0, so changing a field after storing the colour in a hash-based collection changes
 * its hash.
 */
package d.a.a.b.g.geometry;

import app.common.CommonUtils;
import java.io.Serializable;

public class FloatColor implements Serializable {
    public float r, g, b, a;

    public FloatColor() {
        this(0, 0, 0, 1);
    }
    public FloatColor(float p_r, float p_g, float p_b, float p_a) {
        r = p_r;
        g = p_g;
        b = p_b;
        a = p_a;
    }
    @Override
    public boolean equals(Object other) {
        // Comparing getClass means a subclass instance never equals a FloatColor.
        boolean ret = other != null && other.getClass().equals(FloatColor.class);
        if (ret) {
            FloatColor otherColor = (FloatColor) other;
            ret = CommonUtils.equalsNullSafe(r, otherColor.r) &&
                    CommonUtils.equalsNullSafe(g, otherColor.g) &&
                    CommonUtils.equalsNullSafe(b, otherColor.b) &&
                    CommonUtils.equalsNullSafe(a, otherColor.a);
        }
        return ret;
    }
    @Override
    public int hashCode() {
        int ret = 0;
        ret = CommonUtils.combineHash(ret, r);
        ret = CommonUtils.combineHash(ret, g);
        ret = CommonUtils.combineHash(ret, b);
        ret = CommonUtils.combineHash(ret, a);
        return ret;
    }
}
