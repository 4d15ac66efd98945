package matrix.ops;

import lib.matrix.data.Matrix2;

/**
 * Base contract that every matrix operation in this package extends.
 */
public interface Decomposition <T extends Matrix2> {
    boolean isCompatible(T matrix);
    boolean isValid();
}
