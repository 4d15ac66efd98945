/*
 * Extends Decomposition with an array-to-array apply, plus multiply and add that each take a
 * transpose flag per operand.
 */
package matrix.ops;

import org.ejml.data.Matrix;

public interface InPlaceTransform <T extends Matrix> extends Decomposition <T> {


    void apply(double[] k, double[] k1);

    T multiply(T other, boolean transposeA, boolean transposeB);

    T add(T other, boolean transposeA, boolean transposeB);

}
