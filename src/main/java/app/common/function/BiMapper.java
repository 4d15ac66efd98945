package app.common.function;

/**
 * Map two objects to another
 */
public interface BiMapper<T1, T2, R> {

	/**
	 * Returns a value derived from both inputs.
	 */
	public R apply(T1 param1, T2 param2);
}
