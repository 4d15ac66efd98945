package matrix.dense;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.ejml.ops.CommonOps;
import org.ejml.ops.MatrixIO;

import org.ejml.data.DenseMatrix64F;

/**
 * Base wrapper around a DenseMatrix64F; every operation reads or writes the public matrix field.
 */
public abstract class AbstractMatrix <T extends AbstractMatrix> implements Serializable {
    /**
     * the wrapped matrix
     */
    public DenseMatrix64F matrix;

    /**
     * generic element getter.
     *
     * @return the value at the given index of the 1D double array
     */
    public double getElement(int index) {
        // Indexes the flat backing array directly, so no row or column bounds are checked.
        return matrix.data[index];
    }

    /**
     * multiplies this matrix by another one
     *
     * @param other the right-hand matrix
     * @return the product as a new matrix
     */
    public T mult(T other) {
        // The product has this matrix's row count and the other's column count, e.g. 2x3 times 3x4
        // gives 2x4.
        final int rows = matrix.numRows;
        final int cols = other.matrix.numCols;
        // The result is always a ConcreteMatrix, so the cast to T holds only when T is
        // ConcreteMatrix.
        AbstractMatrix abstractMatrix = new ConcreteMatrix(rows, cols);
        CommonOps.mult(this.matrix, other.matrix, abstractMatrix.matrix);
        return ((T) abstractMatrix);
    }


    /**
     * generic element setter.
     *
     * @param index the index in the 1D double array
     * @param value the value to set
     */
    public void setElement(int index, double value) {
        matrix.data[index] = value;
    }

    /**
     * generic element getter
     */
    public double get(int row, int col) {
        return matrix.get(row, col);
    }


    @Override
    public String toString() {
        // Prints into a memory buffer so the formatted matrix comes back as a string.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        MatrixIO.print(new PrintStream(byteArrayOutputStream), matrix);
        return byteArrayOutputStream.toString();
    }


}
