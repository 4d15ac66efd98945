/*
 * An unchecked exception that carries only a message; it is raised when a part of a configuration
 * id has no match in the catalogue.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * Signals a part of a configuration id that the catalogue does not hold.
 */
public class PartNotFoundException extends RuntimeException {
	public PartNotFoundException( final String message ) {
		super( message );
	}
}
