/*
 * Extends Decomposition with size queries, value access, left and right multiplication, and
 * inversion, all declared without implementation.
 */
package matrix.ops;

import org.ejml.data.Matrix;

public interface LinearSolver <T extends Matrix> extends Decomposition <T> {
    double[] getValues();
    T leftMultiply(T m, boolean allReturns);
    int numRows();
    int numCols();
    T rightMultiply(T m, boolean allReturns);
    int numElements();
    T invert(T invInput);
}
