/*
 * Contract for a documentable item whose documents are keyed by file type: documentKeys lists the
 * types, and setDocument attaches a document under one of them.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

public interface DocumentableWithKeys extends Documentable {
	/**
	 * @return the document file types this item holds
	 */
	List<String> documentKeys();

	void setDocument(String fileType, Document document);
}
