package com.talrerel.osmose.core.model.exceptions;

/**
 * Signals a bad version error.
 */
public class BadVersionException extends Exception {
	public BadVersionException( final String message ) {
		super( message );
	}

	/**
	 * Test whether the given throwable is exactly a BadVersionException.
	 * @param throwable Hold the data to test.
	 * @return True if its class is BadVersionException.
	 */
	public static boolean isBadVersionError( final Throwable throwable ) {
		// Exact class match: subclasses of BadVersionException return false. A null throwable
		// throws NullPointerException.
		return throwable.getClass().equals( BadVersionException.class );
	}
}
