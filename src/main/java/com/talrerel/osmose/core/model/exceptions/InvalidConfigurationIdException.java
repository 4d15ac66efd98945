/*
 * An unchecked exception that carries only a message, so methods that read configuration ids need
 * not declare it.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * Signals a configuration id that cannot be read.
 */
public class InvalidConfigurationIdException extends RuntimeException {
	public InvalidConfigurationIdException( final String message ) {
		super( message );
	}
}
