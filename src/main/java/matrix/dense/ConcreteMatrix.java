/*
 * Concrete matrix wrapper with three ways to build it. One constructor allocates a new
 * rows-by-cols DenseMatrix64F. wrap stores the given matrix reference, so the caller and the
 * wrapper share it. The no-arg constructor leaves matrix null.
 */
package matrix.dense;

import org.ejml.data.DenseMatrix64F;

/**
 * a convenience class that wraps a DenseMatrix64F.
 */
public class ConcreteMatrix extends AbstractMatrix<ConcreteMatrix> {
    public ConcreteMatrix(int rows, int cols) {
        this.matrix = new DenseMatrix64F(rows, cols);
    }

    public static ConcreteMatrix wrap(DenseMatrix64F matrix) {
        ConcreteMatrix concreteMatrix = new ConcreteMatrix();
        concreteMatrix.matrix = matrix;
        return concreteMatrix;
    }

    public ConcreteMatrix() {
    }

}
