package app.common.function;

/**
 * Map three objects to another
 */
public interface TriMapper<T1, T2, T3, R> {

	/**
	 * Returns a value derived from all three inputs.
	 */
	public R apply(T1 param1, T2 param2, T3 param3);
}
