package app.graphics.math;

import gfx.math.vector3.Vector32;
import com.badlogic.gdx.math.Quaternion;
import shader.defaults.ShaderUtils;

public class Quaternion2 extends Vector4<Quaternion2> {

    /**
     * Identity rotation: no axis, w = 1.
     */
    public Quaternion2() {
        super(0f, 0f, 0f, 1f);
    }

    public Quaternion2(Quaternion2 quaternion) {
        super(quaternion.x, quaternion.y, quaternion.z, quaternion.w);
    }
    
    public Quaternion2(Vector32 axis, float angleDeg) {
        // Starts all-zero; setFromAxisDeg then overwrites every component.
        super(0f, 0f, 0f, 0f);
        this.setFromAxisDeg(axis, angleDeg);
    }

    /** Used for {@link Quaternion2#setFromVectors(Vector32, Vector32)} method */
    public final static Vector32 ZERO = new Vector32(0f);

    public Quaternion2(Float x, Float y, Float z, Float w) {
        super(x,y,z,w);
    }

    /**
     * Negates x, y, z in place; for a unit quaternion this is the inverse rotation.
     */
    public Quaternion2 conjugate () {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
        return this;
    }

    /** Returns the angle in degrees of the rotation around the given axis.
     * @param axis the axis
     * @return the angle in degrees of the rotation
     * */
    public float angleDeg (final Vector32 axis) {
        // Projects the vector part onto the axis; the axis is assumed to be unit length.
        final float dot = x * axis.x + y * axis.y + z * axis.z;
        final float l = Quaternion.len2(axis.x * dot, axis.y * dot, axis.z * dot, w);
        float angle = 0f;
        // With a zero projected length there is no defined angle, so 0 degrees is returned.
        if (!ShaderUtils.isZero(l)) {
            // Flips w when the projection points against the axis, so the angle is measured about
            // the given axis direction.
            float cos = (float) ((dot < 0 ? -w : w) / Math.sqrt(l));
            // Rounding can push cos slightly outside [-1, 1], where acos returns NaN.
            if (cos < -1f) {
                cos = -1f;
            } else if (cos > 1f) {
                cos = 1f;
            }
            angle = (float) (Math.acos(cos) * 2.0);
        }
        
        return (float) Math.toDegrees(angle);
    }

    /**
     * Hamilton product this * q, stored in this.
     */
    public Quaternion2 mul(Quaternion2 q) {
        return set(w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y + y * q.w + z * q.x - x * q.z,
                w * q.z + z * q.w + x * q.y - y * q.x,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }
    
    /**
     * Product q * this, in the opposite order to mul; quaternion products don't commute.
     */
    public Quaternion2 mulComponents(
            float qx, float qy, float qz, float qw) {
        return set(
                qw * x + qx * w + qy * z - qz * y,
                qw * y + qy * w + qz * x - qx * z,
                qw * z + qz * w + qx * y - qy * x,
                qw * w - qx * x - qy * y - qz * z);
    }

    public Quaternion2 mulQuat(Quaternion2 q) {
        return mulComponents(q.x, q.y, q.z, q.w);
    }

    /** Sets the quaternion components from the given axis and angle around that axis.
     * @param axis The axis
     * @param deg The angle in degrees
     * @return This quaternion for chaining */
    public Quaternion2 setFromAxisDeg(final Vector32 axis, final float deg) {
        return setFromAxisRad(axis, (float) Math.toRadians(deg));
    }

    /** Same as {@link #setFromAxisDeg(Vector32, float)}. */
    public Quaternion2 setFromAxis(final Vector32 axis, final float deg) {
        return setFromAxisDeg(axis, deg);
    }

    /** Sets the quaternion components from the given axis and angle around that axis, see
     * {@link #setFromAxisDeg(Vector32, float)}
     * @param axis The axis
     * @param rad The angle in radians
     * @return This quaternion for chaining
     */
    public Quaternion2 setFromAxisRad(final Vector32 axis, final float rad) {
        final float len = axis.len();

        // A zero-length axis has no direction, so the result is the identity.
        if (len == 0f) return set(0f, 0f, 0f, 1f);

        final float inv = 1f/len;
        // Wraps the angle into [0, 2π); e.g. -π/2 becomes 3π/2.
        final float l_ang = rad < 0.0f ? 6.2831855f - (-rad % 6.2831855f) : rad % 6.2831855f;
        // Dividing by len makes the axis unit length, so any nonzero axis length works.
        final float l_sin = (float) Math.sin(l_ang / 2.0f) * inv;
        final float l_cos = (float) Math.cos(l_ang / 2.0f);
        this.set(axis.x * l_sin, axis.y * l_sin, axis.z * l_sin, l_cos);

        // normalize
        final float length = (float) Math.sqrt(len2());
        if (length != 0f) {
            set(x / length, y / length, z / length, w / length);
        }
        return this;
    }

    /** Sets the quaternion to rotate from one vector to the other.
     * @param v1 the base vector, which should be a unit vector.
     * @param v2 the target vector, which should be a unit vector.
     * @return this quaternion for chaining */
    public Quaternion2 setFromVectors(Vector32 v1, Vector32 v2) {
        // Clamped because unit inputs can still give a dot just beyond ±1 after rounding.
        float c = v1.dotVector(v2);
        if (c < -1f) {
            c = -1f;
        } else if (c > 1f) {
            c = 1f;
        }
        final float angleRad = (float)Math.acos(c);
        
        final float v1x = v1.x;
        final float v1y = v1.y;
        final float v1z = v1.z;
        final float v2x = v2.x;
        final float v2y = v2.y;
        final float v2z = v2.z;

        // Cross product v1 × v2 is the rotation axis; for parallel or opposite vectors it is zero
        // and the result becomes the identity.
        ZERO.x = (v1y * v2z) - (v1z * v2y);
        ZERO.y = (v1z * v2x) - (v1x * v2z);
        ZERO.z = (v1x * v2y) - (v1y * v2x);

        return setFromAxisRad(ZERO, angleRad);
    }

    @Override
    public String toString() {
        return "[" + x + ";" + y + ";" + z + ";" + w + "]\n";
    }
}
