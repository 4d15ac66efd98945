/*
 * A marker at integer x and y coordinates on a photo that links to a furniture id and a trend id.
 * Equality, hashing and ordering all use the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import d.a.a.b.g.geometry.IntPoint;

import java.io.Serializable;

public class PhotoPointOfInformation
		implements Serializable, Comparable<PhotoPointOfInformation> {
	private final int id;
	private final int x;
	private final int y;
	private final int furnitureId;
	private final int trendId;
	
	public PhotoPointOfInformation(int id, int x, int y, int furnitureId,
			int trendId) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.furnitureId = furnitureId;
		this.trendId = trendId;
	}

	@Override
	public boolean equals(Object obj) {
		return null != obj && obj.getClass() == PhotoPointOfInformation.class
				&& ((PhotoPointOfInformation) obj).getId() == getId();
	}

	public int getFurnitureId() {
		return this.furnitureId;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Builds a new point object from x and y on every call.
	 */
	public IntPoint getLocation() {
		return new IntPoint(this.x, this.y);
	}

	public int getTrendId() {
		return this.trendId;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	@Override
	public int hashCode() {
		return getId();
	}

	@Override
	public int compareTo(PhotoPointOfInformation o) {
		// Orders by ascending id, which is consistent with equals.
		return Integer.valueOf(this.getId()).compareTo(o.getId());
	}

}
