/*
 * Marker interface that extends the raw Decomposition type and adds no methods.
 */
package matrix.ops;

public interface RawDecomposition extends Decomposition {
}
