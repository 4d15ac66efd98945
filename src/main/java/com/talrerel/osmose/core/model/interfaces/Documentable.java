package com.talrerel.osmose.core.model.interfaces;

import app.common.Pair2;

/**
 * Interface for objects that can have documents attached.
 */
public interface Documentable {
	/**
	 * Get the informations needed to create a fileable item for this object.
	 * @return First object is the tableName, second is the id to give to the fileable item.
	 */
	Pair2< String, Long > getFileableInfo();
}
