/*
 * A mutable two-float vector whose arithmetic methods change this instance and return it for
 * chaining, while len, dot, len2 and dst2 return plain floats. copy is the method that makes a
 * fresh vector. mul applies the nine-float Matrix32 as an affine transform, and VectorBase turns
 * dst2 into a distance.
 */
package gfx.math.vector2;

import gfx.matrix.Matrix32;

public class Vector22 extends Vector2Base<Vector22> {

    public float x;
    public float y;

    /**
     * The arguments are boxed Floats that are unboxed on assignment, so neither may be null.
     */
    public Vector22(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Vector22(Float value) {
        this(value, value);
    }

    /**
     * Starts at (0, 0) through the single-value constructor.
     */
    public Vector22() {
        this(0.0f);
    }

    public Vector22 multiply(float value) {
        x *= value;
        y *= value;
        return this;
    }

    public Vector22 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }
    
    public Vector22 copy() {
        return new Vector22(x, y);
    }

    public Vector22 addVector(Vector22 other) {
        return add(other.x, other.y);
    }

    public Vector22 sub(Vector22 other) {
        return add(-other.x, -other.y);
    }

    public Vector22 mul(Matrix32 matrix) {
        final float[] values = matrix.values;
        // Reads values as a column-major 3x3 matrix: x' = x*m0 + y*m3 + m6 and y' = x*m1 + y*m4 +
        // m7, so indices 6 and 7 translate. Both results are computed before either field is
        // written, because newY still needs the old x. For example, identity with m6 = 2 maps (1,
        // 1) to (3, 1).
        final float newX = dot(values[0], values[3]) + matrix.values[6];
        final float newY = dot(values[1], values[4]) + matrix.values[7];
        this.x = newX;
        this.y = newY;
        return this;
    }

    public Vector22 set(Vector22 v) {
        this.x = v.x;
        this.y = v.y;
        return this;
    }

    @Override
    public Vector22 scl(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        return this;
    }

    public float len() {
        return (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
    }

    public float dot(float x, float y) {
        return (this.x * x) + (this.y * y);
    }

    @Override
    public float len2() {
        return (x * x) + (y * y);
    }

    @Override
    public float dst2(Vector22 other) {
        // The squared distance has no square root; dst in VectorBase takes it when a true distance
        // is needed.
        final Vector22 test = other;
        final float dx = test.x - x;
        final float dy = test.y - y;
        return (dx * dx) + (dy * dy);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            // Only an exact Vector22 can match, not a subclass. Bit patterns are compared, so a
            // NaN equals a NaN with the same bits, and 0.0f differs from -0.0f.
            final Class cls = obj.getClass();
            if (Vector22.class != cls) {
                return false;
            } else {
                final Vector22 other = (Vector22) obj;
                return Float.floatToIntBits(this.x) == Float.floatToIntBits(other.x)
                        && Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y);
            }
        }
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
