package app.common.function;

/**
 * Similar to callback, useful for writers when no return value is required
 */
public interface PairCallback<T1, T2> {

	/**
	 * Takes two values and returns nothing.
	 */
	public void accept(T1 param1, T2 param2);

}
