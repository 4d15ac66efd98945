package matrix.ops;

import lib.matrix.data.Matrix2;

/**
 * Adds array multiplication and a transposed product to the Decomposition checks.
 */
public interface VectorTransform <MatrixType extends Matrix2> extends Decomposition<MatrixType> {

    void mult(double[] L, double[] N);

    MatrixType transposeMultiply(MatrixType b, boolean q);
}
