package app.common.function;

/**
 * Map one object to another
 */
public interface Mapper<T, R> {

	/**
	 * Returns a value derived from the single input.
	 */
	public R call(T input);
}
