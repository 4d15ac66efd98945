/*
 * A mutable three-float vector in which almost every operation writes its result into this
 * instance through setValues and returns it for chaining. Many public methods are aliases that
 * forward to one core method, so behaviour changes belong in the core method. rotate works through
 * a quaternion product. mul, and through it rotateAround, applies a column-major 4x4 Matrix42 with
 * translation in indices 12 to 14. The static X, Y, Z and IDENTITY fields are shared instances.
 */
package gfx.math.vector3;

import app.graphics.math.Quaternion2;
import gfx.math.vector2.Vector22;
import gfx.matrix.Matrix42;

public class Vector32 extends Vector3Base<Vector32> {

    /**
     * These axis constants are ordinary mutable vectors, so calling a mutating method such as
     * scale or crs on one changes it for every reader.
     */
    public static final Vector32 X = new Vector32(1, 0, 0);
    public static final Vector32 Y = new Vector32(0, 1, 0);
    public static final Vector32 Z = new Vector32(0, 0, 1);

    /**
     * A shared identity matrix; rotateAround does not change it.
     */
    public static final Matrix42 IDENTITY = new Matrix42();

    /**
     * Euclidean length without allocating a vector; for example (3, 4, 12) gives 13.
     */
    public static float lengthOf(float x, float y, float z) {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }
    
    public float x, y, z;

    public Vector32(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector32(Vector32 other) {
        this.setVector(other);
    }

    public Vector32(float value) {
        this.x = value;
        this.y = value;
        this.z = value;
    }

    public Vector32() {
        this(0);
    }

    /**
     * Takes x and y from the 2D vector and z from the argument, going through set and then
     * setValues.
     */
    public Vector32(Vector22 v, float z) {
        set(v.x, v.y, z);
    }

    /**
     * Implements the abstract set of Vector3Base, which Positioned.copyTo and getTranslation call.
     */
    @Override
    public Vector32 set(float x, float y, float z) {
        return this.setValues(x, y, z);
    }
    
    /**
     * Goes through Vector3Base.setAll, which writes the value 0 into all three fields.
     */
    public Vector32 setZero() {
        return setAll(0);
    }

    /**
     * The single writer that most mutators and aliases end in.
     */
    public Vector32 setValues(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector32 setVector(Vector32 v3f) {
        return this.setValues(v3f.x, v3f.y, v3f.z);
    }

    public Vector32 scale(float d) {
        return this.setValues(this.x * d, this.y * d, this.z * d);
    }

    @Override
    public Vector32 scl(float x) {
        return this.scale(x);
    }

    /**
     * Multiplies component by component; for example (1, 2, 3) with (2, 0, 1) gives (2, 0, 3).
     */
    public Vector32 scaleComponents(float x, float y, float z) {
        return this.setValues(this.x * x, this.y * y, this.z * z);
    }

    public Vector32 scaleComponents(Vector32 v3f) {
        return this.scaleComponents(v3f.x, v3f.y, v3f.z);
    }

    public Vector32 add(float x, float y, float z) {
        return setValues(this.x + x, this.y + y, this.z + z);
    }

    public Vector32 addVector(Vector32 v3f) {
        return this.add(v3f.x, v3f.y, v3f.z);
    }

    public Vector32 sub(float x, float y, float z) {
        return this.add(-x, -y, -z);
    }

    public Vector32 subVector(Vector32 v3f) {
        return this.sub(v3f.x, v3f.y, v3f.z);
    }

    public Vector32 cross(float x, float y, float z) {
        // All three products are read from the old components before setValues assigns them, so no
        // field is overwritten mid-calculation. For example (1,0,0) crossed with (0,1,0) gives
        // (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1).
        return setValues((this.y * z) - (this.z * y), (this.z * x) - (this.x * z), (this.x * y) - (this.y * x));
    }

    public Vector32 crossVector(Vector32 v3f) {
        return this.cross(v3f.x, v3f.y, v3f.z);
    }

    public float dot(float x, float y, float z) {
        return (this.x * x) + (this.y * y) + (this.z * z);
    }

    public float dotVector(Vector32 v3f) {
        return this.dot(v3f.x, v3f.y, v3f.z);
    }

    public Vector32 rotate(Quaternion2 quat) {
        final Quaternion2 temp = new Quaternion2(quat);
        temp.conjugate();

        // mulComponents multiplies on the left, so this computes q * (v, 0) * conj(q). The
        // result's x, y and z are the rotated vector.
        temp.mulComponents(this.x, this.y, this.z, 0.0f);
        // The product order laid out in the comment above depends on this second multiplication
        // coming after mulComponents.
        temp.mulQuat(quat);
        // Only the x, y and z parts of temp are kept; its w component is dropped.
        this.setValues(temp.x, temp.y, temp.z);
        return this;
    }

    public Vector32 mul(Matrix42 m) {
        // x' = x*m0 + y*m4 + z*m8 + m12, and likewise for y and z, with w taken as 1 and no
        // perspective divide. For example a pure translation with m12 = 5 moves (1, 2, 3) to (6,
        // 2, 3).
        return this.setValues((this.x * m.values[0]) + (this.y * m.values[4]) + (this.z * m.values[8])
                + m.values[12], (this.x * m.values[1]) + (this.y * m.values[5]) + (this.z * m.values[9])
                + m.values[13], (this.x * m.values[2]) + (this.y * m.values[6])
                + (this.z * m.values[10]) + m.values[14]);
    }

    @Override
    public float dst2(Vector32 v3f) {
        // Squared distance; comparing squared values avoids the square root that dst adds.
        final float dx = v3f.x - this.x;
        final float dy = v3f.y - this.y;
        final float dz = v3f.z - this.z;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    public boolean epsilonEquals(Vector32 v3f, float epsilon) {
        // A null vector gives false. The test is strictly less than epsilon, so an epsilon of 0
        // never matches, and a NaN in any component also gives false.
        return v3f != null && Math.abs(v3f.x - this.x) < epsilon && Math.abs(v3f.y - this.y) < epsilon
                && Math.abs(v3f.z - this.z) < epsilon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            // Only an exact Vector32 can match. Bit patterns are compared, so 0.0f differs from
            // -0.0f and a NaN equals a NaN with the same bits.
            final Class cls = obj.getClass();
            if (Vector32.class != cls) {
                return false;
            } else {
                Vector32 other = (Vector32) obj;
                return Float.floatToIntBits(this.x) == Float.floatToIntBits(other.x)
                        && Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y)
                        && Float.floatToIntBits(this.z) == Float.floatToIntBits(other.z);
            }
        }
    }

    public float[] toArray() {
        // Allocates a new three-element array on each call.
        return new float[]{
            this.x, this.y, this.z
        };
    }

    public boolean isInfinite() {
        return Float.isInfinite(this.x) || Float.isInfinite(this.y)
                || Float.isInfinite(this.z);
    }

    public boolean isNaN() {
        return Float.isNaN(this.x) || Float.isNaN(this.y) || Float.isNaN(this.z);
    }

    public boolean isZero() {
        // Uses ==, so -0.0f counts as zero and a NaN component does not.
        return this.x == 0 && this.y == 0 && this.z == 0;
    }

    @Override
    public float len2() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z);
    }

    public float len() {
        return (float) Math.sqrt(len2());
    }

    public Vector32 lerp(Vector32 to, float amount) {
        // amount is not clamped: 0 keeps this vector, 1 reaches to, and 2 overshoots. For example
        // x = 0, to.x = 10 and amount 0.25 gives 2.5.
        this.x = (to.x - this.x) * amount + this.x;
        this.y = (to.y - this.y) * amount + this.y;
        this.z = (to.z - this.z) * amount + this.z;
        return this;
    }

    public Vector32 normalize() {
        float length = len();
        // A zero vector is left unchanged instead of being divided by zero.
        if (length != 0) {
            setValues(this.x / length, this.y / length, this.z / length);
        }

        return this;
    }

    @Override
    public String toString() {
        return "( " + x + " ; " + y + " ; " + z + " )";
    }

    public Vector32 rotateAround(Vector32 axis, float degrees) {
        degrees = (float) Math.toRadians(degrees);
        // The angle is in degrees on input and converted to radians first. This rotates, then
        // translates, by a new matrix set to the rotation.
        mul(new Matrix42().setToRotation(axis, degrees));
        return this;
    }

    /*
     * The same operations under the names other callers use.
     */

    public Vector32 set(Vector32 v) {
        return setVector(v);
    }

    public Vector32 set(float[] values) {
        // Reads the first three elements; a shorter array throws ArrayIndexOutOfBoundsException,
        // and extra elements are ignored.
        return setValues(values[0], values[1], values[2]);
    }

    public Vector32 setFrom(Vector32 v) {
        return setVector(v);
    }

    public Vector32 setComponents(float x, float y, float z) {
        return setValues(x, y, z);
    }

    public Vector32 add(Vector32 v) {
        return addVector(v);
    }

    public Vector32 addComponents(float x, float y, float z) {
        return add(x, y, z);
    }

    public Vector32 offset(float x, float y, float z) {
        return add(x, y, z);
    }

    public Vector32 addScaled(Vector32 v, float scalar) {
        // v itself is not modified; for example (1,1,1) plus (0,2,0) scaled by 0.5 gives (1,2,1).
        return add(v.x * scalar, v.y * scalar, v.z * scalar);
    }

    public Vector32 sub(Vector32 v) {
        return subVector(v);
    }

    public float dot(Vector32 v) {
        return dotVector(v);
    }

    public Vector32 crs(Vector32 v) {
        return crossVector(v);
    }

    public Vector32 nor() {
        return normalize();
    }

    public Vector32 multiply(float scalar) {
        return scale(scalar);
    }

    public Vector32 scaledBy(float scalar) {
        return scale(scalar);
    }

    public float length() {
        return len();
    }

    public float distance(Vector32 v) {
        // Goes through VectorBase.dst, the square root of dst2.
        return dst(v);
    }

    public float distanceTo(Vector32 v) {
        return dst(v);
    }

    /**
     * Angle in degrees between this vector and v; 0 when either has no length.
     */
    public float angleTo(Vector32 v) {
        // The product of both lengths is the denominator, so it is zero whenever either vector is
        // zero.
        final float lengths = len() * v.len();
        if (lengths == 0f) {
            return 0f;
        }
        // Clamped because rounding can push the ratio just past ±1, where acos returns NaN. For
        // example (1,0,0) against (0,1,0) gives a dot of 0 and acos(0) = 90 degrees.
        final float cos = Math.max(-1f, Math.min(1f, dotVector(v) / lengths));
        return (float) Math.toDegrees(Math.acos(cos));
    }
}
