package matrix.ops;

import lib.matrix.data.Matrix2;

/**
 * Solver contract exposing values, products from either side and inversion.
 */
public interface LinearSolver <T extends Matrix2> extends Decomposition <T> {
    double[] getValues();
    T leftMultiply(T m, boolean allReturns);
    int numRows();
    int numCols();
    T rightMultiply(T m, boolean allReturns);
    int numElements();
    T invert(T invInput);
}
