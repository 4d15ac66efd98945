/*
 * Interface only, over EJML Matrix types: setup, update, acceptance, completion and convergence
 * checks, and a tolerance.
 */
package matrix.iterative;

import org.ejml.data.Matrix;

public interface IterativeSolver <T extends Matrix> {


    void setup(T U, T U_1);

    boolean isDone();

    boolean accepts(T matrix);

    boolean isConverged();

    void update(T k);

    double getTolerance();
}
