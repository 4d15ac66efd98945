/*
 * A nine-float matrix that Vector22.mul reads as column-major 3x3; the no-argument constructor
 * builds the identity.
 */
package gfx.matrix;

public class Matrix32 extends Matrix2<Matrix32> {

    static {
        new Matrix32();
    }

    public float[] values;

    public Matrix32(float[] src) {
        // Copies exactly the first nine floats of src into a new array.
        System.arraycopy(src, 0, values = new float[9], 0, 9);
    }

    public Matrix32() {
        values = new float[9];
        for (int i = 0; i < 8; i++) {
            values[i] = 0;
        }

        values[8] = 1;
        values[4] = 1;
        values[0] = 1;
    }

}
