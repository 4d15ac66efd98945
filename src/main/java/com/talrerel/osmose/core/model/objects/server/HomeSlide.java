/*
 * Base for home-screen slides. Subclasses supply their type through getType, and this class holds
 * the id, position and photo that all of them share.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.common.CommonUtils;

import java.io.Serializable;

public abstract class HomeSlide implements Serializable, Comparable<HomeSlide>, PhotoableSingle {
	private final long id;
	private final long position;

	public HomeSlide(long id, long position) {
		this.id = id;
		this.position = position;
	}

	@Override
	public boolean equals(Object o) {
		// Comparing classes keeps two slides of different subclasses unequal even when they have
		// the same id.
		return null != o && o.getClass() == getClass()
				&& ((HomeSlide) o).id() == id();
	}

	@Override
	public int hashCode() {
		return (int) id();
	}

	public long id() {
		return this.id;
	}

	private Photo photo;

	@Override
	public Photo photo() {
		return this.photo;
	}

	@Override
	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	@Override
	public int compareTo(HomeSlide o) {
		int comparison = CommonUtils.compareNullSafe(this.id, o.id);
		if (comparison == 0) {
			comparison = CommonUtils.compareNullSafe(getType().ordinal(), o.getType().ordinal());
		}
		// For distinct slides, position decides first: id 5 at position 1 sorts before id 2 at
		// position 3. Id order, then type order, decide only when the positions tie.
		if (comparison != 0) {
			final int byPosition = CommonUtils.compareNullSafe(this.position, o.position);
			if (byPosition != 0) {
				return byPosition;
			}
		}
		return comparison;
	}

	public abstract HomeSlideType getType();
}
