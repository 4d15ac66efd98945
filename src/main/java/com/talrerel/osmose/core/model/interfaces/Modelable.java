package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

public interface Modelable extends Documentable {
	/**
	 * @return the 3D model documents, a list the document loader fills
	 */
	List<Document> models();
}
