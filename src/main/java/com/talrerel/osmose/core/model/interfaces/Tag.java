/*
 * Read-only, serializable contract for a tag: a numeric id and a display name.
 */
package com.talrerel.osmose.core.model.interfaces;

import java.io.Serializable;

/**
 * A tag carried by a taggable object.
 */
public interface Tag extends Serializable {
	long id();

	String name();
}
