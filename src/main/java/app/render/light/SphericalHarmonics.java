/*
 * Converts nine vector coefficients into three symmetric 4x4 matrices, one per vector component.
 * The constructor reads entries 0 through 8 and scales each by one of five fixed constants. The x
 * components fill the first matrix, y the second and z the third, all with the same layout.
 */
package app.render.light;

import app.collections.InnerArray;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

public class SphericalHarmonics {
    /**
     * Index 0 scales entries 4, 5, 7 and 8, index 1 scales entries 1, 2 and 3, index 2 scales
     * entry 6 on the diagonal, and indexes 3 and 4 combine entries 0 and 6 in the last value.
     */
    public static final double[] COEFFICIENTS = {0.429043, 0.511664, 0.743125, 0.886227, 0.247708};

    /** one matrix per vector component of the nine coefficients */
    public final Matrix42[] bands = new Matrix42[3];

    /**
     * The input needs at least nine entries; each product is computed in double and then cast to
     * float.
     */
    public SphericalHarmonics(InnerArray<Vector32> sh) {
        // Values mirror across the diagonal, so reading them by rows or by columns yields the same
        // matrix. Example: if only entry 0 is nonzero and its x is 1, every value here is 0 except
        // the last, which is 0.886227.
        bands[0] = new Matrix42(
                new float[]{
                        (float) (COEFFICIENTS[0] * sh.get(8).x),  (float) (COEFFICIENTS[0] * sh.get(4).x),   (float) (COEFFICIENTS[0] * sh.get(7).x),      (float) (COEFFICIENTS[1] * sh.get(3).x),
                        (float) (COEFFICIENTS[0] * sh.get(4).x),  (float) (-COEFFICIENTS[0] * sh.get(8).x),  (float) (COEFFICIENTS[0] * sh.get(5).x),    (float) (COEFFICIENTS[1] * sh.get(1).x),
                        (float) (COEFFICIENTS[0] * sh.get(7).x),  (float) (COEFFICIENTS[0] * sh.get(5).x),   (float) (COEFFICIENTS[2] * sh.get(6).x),    (float) (COEFFICIENTS[1] * sh.get(2).x),
                        (float) (COEFFICIENTS[1] * sh.get(3).x),  (float) (COEFFICIENTS[1] * sh.get(1).x),    (float) (COEFFICIENTS[1] * sh.get(2).x),        (float) (COEFFICIENTS[3] * sh.get(0).x - COEFFICIENTS[4] * sh.get(6).x),
                });

        // Same layout, fed from the y components.
        bands[1] = new Matrix42(
                new float[]{
                        (float) (COEFFICIENTS[0] * sh.get(8).y),  (float) (COEFFICIENTS[0] * sh.get(4).y),   (float) (COEFFICIENTS[0] * sh.get(7).y),      (float) (COEFFICIENTS[1] * sh.get(3).y),
                        (float) (COEFFICIENTS[0] * sh.get(4).y),  (float) (-COEFFICIENTS[0] * sh.get(8).y),  (float) (COEFFICIENTS[0] * sh.get(5).y),    (float) (COEFFICIENTS[1] * sh.get(1).y),
                        (float) (COEFFICIENTS[0] * sh.get(7).y),  (float) (COEFFICIENTS[0] * sh.get(5).y),   (float) (COEFFICIENTS[2] * sh.get(6).y),    (float) (COEFFICIENTS[1] * sh.get(2).y),
                        (float) (COEFFICIENTS[1] * sh.get(3).y),  (float) (COEFFICIENTS[1] * sh.get(1).y),    (float) (COEFFICIENTS[1] * sh.get(2).y),        (float) (COEFFICIENTS[3] * sh.get(0).y - COEFFICIENTS[4] * sh.get(6).y),
                });


        // Same layout, fed from the z components.
        bands[2] = new Matrix42(
                new float[]{
                        (float) (COEFFICIENTS[0] * sh.get(8).z),  (float) (COEFFICIENTS[0] * sh.get(4).z),   (float) (COEFFICIENTS[0] * sh.get(7).z),      (float) (COEFFICIENTS[1] * sh.get(3).z),
                        (float) (COEFFICIENTS[0] * sh.get(4).z),  (float) (-COEFFICIENTS[0] * sh.get(8).z),  (float) (COEFFICIENTS[0] * sh.get(5).z),    (float) (COEFFICIENTS[1] * sh.get(1).z),
                        (float) (COEFFICIENTS[0] * sh.get(7).z),  (float) (COEFFICIENTS[0] * sh.get(5).z),   (float) (COEFFICIENTS[2] * sh.get(6).z),    (float) (COEFFICIENTS[1] * sh.get(2).z),
                        (float) (COEFFICIENTS[1] * sh.get(3).z),  (float) (COEFFICIENTS[1] * sh.get(1).z),    (float) (COEFFICIENTS[1] * sh.get(2).z),        (float) (COEFFICIENTS[3] * sh.get(0).z - COEFFICIENTS[4] * sh.get(6).z),
                });
    }
}
