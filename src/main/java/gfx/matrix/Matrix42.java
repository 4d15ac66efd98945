/*
 * Keeps a 4x4 transform as 16 floats and does most of its math through libGDX Matrix4. gdx() loads
 * the values into a per-instance work matrix, the libGDX call runs there, and store() copies the
 * result back. mul, invert and det skip that round trip by calling Matrix4's static array methods
 * on values directly. setToRotationRad, setRotation and setRotationAround replace the whole
 * matrix, setTranslation replaces only entries 12 to 14, and translate and rotate post-multiply.
 * Positioned's x, y and z read the translation.
 */
package gfx.matrix;

import app.graphics.math.Quaternion2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import gfx.math.vector3.Vector32;

/**
 * 4x4 transform, column-major like Matrix32: entries 12 to 14 hold the translation. The math is
 * done by libGDX's Matrix4 on the same value layout.
 */
public class Matrix42 extends Positioned {

    /**
     * Shared work matrix; any user may overwrite it in full.
     */
    public static final Matrix42 scratch = new Matrix42();

    /**
     * Column-major: entry col * 4 + row, so translation x, y and z sit at 12, 13 and 14.
     */
    public final float[] values = new float[16];

    /**
     * The same array as values.
     */
    public final float[] matrix = values;

    public Matrix42() {
        // A new matrix starts as identity, while the array constructor copies its source instead.
        idt();
    }

    public Matrix42(float[] src) {
        // src needs at least 16 entries; they are copied, so later changes to src don't reach this
        // matrix.
        System.arraycopy(src, 0, values, 0, 16);
    }

    public Matrix42(Matrix42 other) {
        this(other.values);
    }

    public Matrix42(Quaternion2 rotation, Vector32 translation) {
        this(rotation, translation, new Vector32(1f));
    }

    public Matrix42(Quaternion2 rotation, Vector32 translation, Vector32 scale) {
        gdx().set(translation.x, translation.y, translation.z, rotation.x, rotation.y, rotation.z, rotation.w,
                scale.x, scale.y, scale.z);
        store();
    }

    /**
     * Each instance has its own work matrix. Every libGDX step loads values with gdx() and copies
     * the result back with store(); a step without store() leaves values unchanged.
     */
    private final Matrix4 work = new Matrix4();

    private Matrix4 gdx() {
        return work.set(values);
    }

    private Matrix42 store() {
        System.arraycopy(work.val, 0, values, 0, 16);
        return this;
    }

    /**
     * Translation then rotation (quaternion x, y, z, w), with unit scale.
     */
    public Matrix42 setTranslationRotation(float tx, float ty, float tz, float qx, float qy, float qz, float qw) {
        // Replaces the whole matrix, so any earlier scale is gone.
        gdx().set(tx, ty, tz, qx, qy, qz, qw);
        return store();
    }

    public Matrix42 set(float[] src) {
        System.arraycopy(src, 0, values, 0, 16);
        return this;
    }

    public Matrix42 idt() {
        for (int i = 0; i < 16; i++) {
            // i % 5 == 0 holds for 0, 5, 10 and 15, the diagonal, so exactly those entries become
            // 1.
            values[i] = (i % 5 == 0) ? 1f : 0f;
        }
        return this;
    }

    public Matrix42 setIdentity() {
        return idt();
    }

    /**
     * this = this * other.
     */
    public Matrix42 mul(Matrix42 other) {
        // Matrix4.mul writes the product into values in place; other is only read.
        Matrix4.mul(values, other.values);
        return this;
    }

    public Matrix42 invert() {
        // On a singular matrix (determinant 0), Matrix4.inv leaves values as they were, and this
        // still returns normally.
        Matrix4.inv(values);
        return this;
    }

    public float det() {
        return Matrix4.det(values);
    }

    public float determinant() {
        return det();
    }

    public Matrix42 translate(float x, float y, float z) {
        // Post-multiplies, so the offset is in the matrix's own axes: with a 90 degree rotation
        // about z already set, translate(1, 0, 0) moves the origin along world y.
        gdx().translate(x, y, z);
        return store();
    }

    public Matrix42 translate(Vector32 v) {
        return translate(v.x, v.y, v.z);
    }

    /**
     * Post-multiplies a rotation of the given radians around the axis.
     */
    public Matrix42 rotate(Vector32 axis, float radians) {
        gdx().rotateRad(axis.x, axis.y, axis.z, radians);
        return store();
    }

    /**
     * Post-multiplies the rotation q.
     */
    public Matrix42 rotate(Quaternion2 q) {
        gdx().rotate(new Quaternion(q.x, q.y, q.z, q.w));
        return store();
    }

    /**
     * Rotation by q around the given point (same as setRotationAround).
     */
    public Matrix42 set(Vector32 point, Quaternion2 q) {
        return setRotationAround(point, q);
    }

    public Matrix42 setToRotationRad(Vector32 axis, float radians) {
        // Replaces the whole matrix with a pure rotation; translation and scale are reset.
        gdx().setToRotationRad(axis.x, axis.y, axis.z, radians);
        return store();
    }

    /**
     * Same as setToRotationRad: the angle is in radians (Vector32.rotateAround converts first).
     */
    public Matrix42 setToRotation(Vector32 axis, float radians) {
        return setToRotationRad(axis, radians);
    }

    /**
     * Rotation only, from angles in degrees around x, y and z.
     */
    public Matrix42 setRotation(float x, float y, float z) {
        // Matrix4.setFromEulerAngles takes yaw, pitch and roll, that is turns about y, x and z,
        // hence the reordering. The whole matrix is replaced, translation included.
        work.setFromEulerAngles(y, x, z);
        return store();
    }

    /**
     * Rotation by q around the given point: translate(p) * rotate(q) * translate(-p).
     */
    public Matrix42 setRotationAround(Vector32 point, Quaternion2 q) {
        // Starts from identity, so earlier content is discarded. With point (1,0,0) and a 180
        // degree turn about z, (2,0,0) becomes (1,0,0), then (-1,0,0), then (0,0,0), while the
        // point itself stays fixed.
        work.idt().translate(point.x, point.y, point.z).rotate(new Quaternion(q.x, q.y, q.z, q.w))
                .translate(-point.x, -point.y, -point.z);
        return store();
    }

    public Matrix42 setTranslation(float x, float y, float z) {
        // Writes the translation entries only; rotation and scale stay.
        values[12] = x;
        values[13] = y;
        values[14] = z;
        return this;
    }

    public Matrix42 setTranslation(Vector32 v) {
        return setTranslation(v.x, v.y, v.z);
    }

    public Vector32 getTranslation(Vector32 out) {
        // Fills and returns out, so a caller can reuse one vector; the no-argument form allocates
        // a new one.
        return out.setValues(values[12], values[13], values[14]);
    }

    public Vector32 getTranslation() {
        return getTranslation(new Vector32());
    }

    @Override
    public float x() {
        return values[12];
    }

    @Override
    public float y() {
        return values[13];
    }

    @Override
    public float z() {
        return values[14];
    }

    public float getScaleX() {
        // Each call reloads the work matrix. libGDX returns a non-negative length, so a mirrored
        // axis reads as a positive scale.
        return gdx().getScaleX();
    }

    public float getScaleY() {
        return gdx().getScaleY();
    }

    public float getScaleZ() {
        return gdx().getScaleZ();
    }

    public Vector32 getScale(Vector32 out) {
        return out.setValues(getScaleX(), getScaleY(), getScaleZ());
    }

    /**
     * Column i (0 = x, 1 = y, 2 = z axis) of the 3x3 block.
     */
    public Vector32 getAxis(int i, Vector32 out) {
        // i = 1 reads entries 4, 5 and 6, the y axis, with any scale it carries.
        return out.setValues(values[i * 4], values[i * 4 + 1], values[i * 4 + 2]);
    }

    public Quaternion2 getRotation(Quaternion2 out, boolean normalizeAxes) {
        // Allocates a Quaternion on each call. With normalizeAxes true the axes are normalised
        // first, so scale does not distort the rotation.
        final Quaternion q = gdx().getRotation(new Quaternion(), normalizeAxes);
        out.x = q.x;
        out.y = q.y;
        out.z = q.z;
        out.w = q.w;
        return out;
    }

    /**
     * Angle in degrees of this matrix's rotation around the given axis.
     */
    public float angleDeg(Vector32 axis) {
        return getRotation(new Quaternion2(), true).angleDeg(axis);
    }
}
