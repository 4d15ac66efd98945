/*
 * An unchecked exception that carries only a message; it is raised when a configuration id names a
 * target that the furniture does not have.
 */
package com.talrerel.osmose.core.model.exceptions;

/**
 * Signals a target of a configuration id that the furniture does not hold.
 */
public class TargetNotFoundException extends RuntimeException {
	public TargetNotFoundException( final String message ) {
		super( message );
	}
}
