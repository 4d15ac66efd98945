package matrix.ops;

import lib.matrix.data.Matrix2;
import lib.matrix.data.VectorView;

/**
 * An indexed collection that hands out rows as views and columns as matrices.
 */
public interface MatrixCollection<MatrixType extends Matrix2> extends Decomposition<MatrixType> {

    int size();
    VectorView getRow(int i);
    MatrixType getColumn(int i);

}
