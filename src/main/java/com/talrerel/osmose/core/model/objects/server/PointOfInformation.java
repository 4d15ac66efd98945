/*
 * A named point of information within a catalog, with a description, a list of internal point
 * strings and a list of photos. Its files are looked up under the key pointofinformation with its
 * id. The photo list starts empty, and because this class has no setter for it, photos are added
 * through the list that photos() returns.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple;

import app.common.CommonUtils;
import app.common.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointOfInformation
		implements Serializable, Comparable<PointOfInformation>, PhotoableMultiple {

	private final long id;
	private final String name;
	private final String description;
	private final int catalogId;
	/**
	 * Stores the reference passed in, so later changes to the caller's list show up here, and it
	 * is null if the caller passes null.
	 */
	private final List<String> internalPois;
	private final List<Photo> photos = new ArrayList<>();
	
	public PointOfInformation(
			final long id,
			String name,
			String description,
			final int catalogId,
			final List<String> internalPois) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.catalogId = catalogId;
		this.internalPois = internalPois;
	}

	@Override
	public boolean equals(Object obj) {
		return null != obj && obj.getClass() == PointOfInformation.class
				&& ((PointOfInformation) obj).id == this.id;
	}

	public int getCatalogId() {
		return this.catalogId;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public Pair2<String, Long> getFileableInfo() {
		return new Pair2<>("pointofinformation", this.id);
	}

	public List<String> getInternalPois() {
		return this.internalPois;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public int hashCode() {
		return CommonUtils.combineHash(0, this.id);
	}

	public long id() {
		return this.id;
	}

	@Override
	public List<Photo> photos() {
		return this.photos;
	}

	@Override
	public int compareTo(PointOfInformation o) {
		return CommonUtils.compareNullSafe(this.id, o.id);
	}
	
}
