package matrix.ops;

import lib.matrix.data.Matrix2;

/**
 * Adds in-place application and transposable products and sums to the Decomposition checks.
 */
public interface InPlaceTransform <T extends Matrix2> extends Decomposition <T> {


    void apply(double[] k, double[] k1);

    T multiply(T other, boolean transposeA, boolean transposeB);

    T add(T other, boolean transposeA, boolean transposeB);

}
