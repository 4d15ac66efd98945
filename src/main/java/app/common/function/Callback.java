package app.common.function;

/**
 * A callback receiving a single value
 */
public interface Callback<T> {

	/**
	 * Receives one value and returns nothing.
	 */
	public void call(T data);
}
