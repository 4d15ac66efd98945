/*
 * Extends Decomposition with an array-to-array mult and a transposed multiply that takes a boolean
 * flag.
 */
package matrix.ops;

import org.ejml.data.Matrix;

public interface VectorTransform <MatrixType extends Matrix> extends Decomposition<MatrixType> {

    void mult(double[] L, double[] N);

    MatrixType transposeMultiply(MatrixType b, boolean q);
}
