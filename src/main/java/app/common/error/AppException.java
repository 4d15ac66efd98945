/*
 * Unchecked exception that carries only a message.
 */
package app.common.error;

/**
 * Application exception
 */
public class AppException
	extends RuntimeException {

	public AppException(String message) {
		super(message);
	}
}
