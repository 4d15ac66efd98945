package matrix.iterative;

import lib.matrix.data.Matrix2;

/**
 * Iterative solver contract, stepped with update until isDone or isConverged reports true.
 */
public interface IterativeSolver <T extends Matrix2> {


    void setup(T U, T U_1);

    boolean isDone();

    boolean accepts(T matrix);

    boolean isConverged();

    void update(T k);

    double getTolerance();
}
