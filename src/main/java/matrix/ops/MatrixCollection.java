/*
 * Extends Decomposition with a size, rows returned as EJML D1Submatrix64F, and columns returned as
 * the matrix type.
 */
package matrix.ops;

import org.ejml.data.Matrix;
import org.ejml.data.D1Submatrix64F;

public interface MatrixCollection<MatrixType extends Matrix> extends Decomposition<MatrixType> {

    int size();
    D1Submatrix64F getRow(int i);
    MatrixType getColumn(int i);

}
