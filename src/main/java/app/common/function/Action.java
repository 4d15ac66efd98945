package app.common.function;

/**
 * Action with no params and no return
 */
public interface Action {

	/**
	 * Run for its side effect only.
	 */
	public void call();
}
