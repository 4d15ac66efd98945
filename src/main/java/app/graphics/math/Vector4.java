/*
 * Mutable four-component float vector. The self-type C lets set and setFrom return the subclass
 * type for chaining. len2, dst2 and scl implement the VectorBase operations, and scl and set
 * change this instance in place. assign makes the same writes as set but is typed as
 * GenericVector.
 */
package app.graphics.math;

import gfx.math.VectorBase;

public class Vector4<C extends Vector4<C>> extends GenericVector {
    public float x,y,z,w;

    public Vector4() {
        this(0f,0f,0f,0f);
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
    
    @Override
    public float len2() {
        return x*x + y*y + z*z + w*w;
    }

    @Override
    public float dst2(VectorBase other) {
        // The cast means passing another VectorBase kind throws ClassCastException.
        final Vector4 v = (Vector4) other;
        return ((v.x-x)*(v.x-x) + (v.y-y)*(v.y-y) + (v.z-z)*(v.z-z) + (v.w-w)*(v.w-w));
    }

    public GenericVector assign(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public C set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        // This unchecked cast is correct only when the runtime class really is C.
        return (C) this;
    }

    public C setFrom(C o) {
        return set(o.x, o.y, o.z, o.w);
    }

    @Override
    public VectorBase scl(float scalar) {
        return set(x * scalar, y * scalar, z * scalar, w * scalar);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // The exact class must match, so a subclass instance with equal components is not equal.
        if(o == null || getClass() != o.getClass()) return false;

        Vector4 vect4 = (Vector4) o;

        // floatToIntBits makes NaN equal NaN and makes 0.0f differ from -0.0f, unlike ==.
        if(Float.floatToIntBits(x) != Float.floatToIntBits(vect4.x)) return false;
        if(Float.floatToIntBits(y) != Float.floatToIntBits(vect4.y)) return false;
        if(Float.floatToIntBits(z) != Float.floatToIntBits(vect4.z)) return false;
        return Float.floatToIntBits(w) == Float.floatToIntBits(vect4.w);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + "," + w + ")";
    }

}
