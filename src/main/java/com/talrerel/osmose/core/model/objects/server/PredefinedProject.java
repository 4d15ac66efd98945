/*
 * A project template identified by id and reference, with a single attached document under the key
 * project that is supplied through setDocument. documentKeys lists that one key, and projectFile
 * requires the document to have been set. loadedProject is a public slot whose non-null value
 * marks the project as loaded.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.common.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PredefinedProject implements Serializable, DocumentableWithKeys {
	
	private final long id;
	private final String reference;

	private Document projectFile;

	public Project loadedProject;

	public PredefinedProject(final PredefinedProjectTempData data) {
	    // The temp data holds a boxed Long, so a null id fails here when it is unboxed;
	    // initAsEmpty sets it to -1.
	    this.id = data.id;
        this.reference = data.reference;
    }

    /**
     * Every instance returns this same static list.
     */
    private static final List<String> FILE_TYPES = new ArrayList<>();
	static {
		FILE_TYPES.add("project");
	}

	@Override
	public List<String> documentKeys() {
		return FILE_TYPES;
	}

	@Override
	public Pair2<String, Long> getFileableInfo() {
		return new Pair2<String, Long>("predefinedproject", id());
	}

	public final long id() {
		return this.id;
	}

	public final boolean isProjectLoaded() {
		return this.loadedProject != null;
	}

	public final Document projectFile() {
		// Calling this before setDocument has received the project key throws instead of returning
		// null.
		if (this.projectFile == null) {
			throw new IllegalStateException(
					"Predefined project without associated file : " + id());
		}
		return this.projectFile;
	}

	public final String reference() {
		return this.reference;
	}

	@Override
	public void setDocument(final String fileType, final Document document) {
		if (fileType.equals("project")) {
			this.projectFile = document;
		} else {
			throw new IllegalArgumentException("Unsupported file type : " + fileType);
		}
	}

	public static class PredefinedProjectTempData {
	    public Long id;
	    public String reference;

	    public void initAsEmpty() {
	        this.id = -1L;
	        this.reference = "";
        }
    }
}
