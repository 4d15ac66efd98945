/*
 * Base interface with two boolean checks: compatibility with a given matrix, and validity.
 */
package matrix.ops;

import org.ejml.data.Matrix;

public interface Decomposition <T extends Matrix> {
    boolean isCompatible(T matrix);
    boolean isValid();
}
