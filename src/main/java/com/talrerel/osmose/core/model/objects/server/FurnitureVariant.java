/*
 * Holds one variant of a furniture item, identified by id and shown by name, and feeds it to
 * ItemSorting through the Sortable hooks. Equality, hashing and the tie-break in compareTo use the
 * id alone, while the order between distinct variants comes from the sorting rules of the owning
 * catalog.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class FurnitureVariant
		implements Comparable<FurnitureVariant>, Serializable, ItemSorting.Sortable {

	private final long id;
	private final Catalog catalog;
	private final String name;
	private final String reference;
	
	private final long position;
	private final boolean isDefault;
	
	public FurnitureVariant(final long id, final Catalog catalog,
			final String reference, final String name, final long position,
			final boolean isDefault) {
		this.id = id;
		this.catalog = catalog;
		this.name = name;
		this.reference = reference;
		this.position = position;
		this.isDefault = isDefault;
	}
	
	/**
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj || obj.getClass() != FurnitureVariant.class) {
			return false;
		}
		final FurnitureVariant other = (FurnitureVariant) obj;
		return CommonUtils.equalsNullSafe(this.id, other.id);
	}

	/**
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
        return CommonUtils.combineHash(0, this.id);
    }
	
	public long id() {
		return this.id;
	}
	
	public boolean isDefault() {
		return this.isDefault;
	}
	
	public String name() {
		return this.name;
	}
	
	public String reference() {
		return this.reference;
	}

	@Override
	public String sortingName() {
		return this.name;
	}

	@Override
	public long sortingPosition() {
		return this.position;
	}

	/**
	 * Variants return a constant zero price and a constant family. Sorting by either key therefore
	 * ties every variant and leaves the order to the other keys or to the id.
	 */
	@Override
	public BigDecimal sortingPrice() {
		return BigDecimal.ZERO;
	}

	@Override
	public String sortingFamily() {
		return "";
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int compareTo(FurnitureVariant o) {
		// Equal ids return 0 without consulting the catalog. Distinct ids use the catalog's
		// furniture-variant sorting and fall back on id order only when that sorting ties.
		int comparison = CommonUtils.compareNullSafe(this.id, o.id);
		if (comparison != 0) {
			final int sorted = ItemSorting.compare(this, o, this.catalog.sorting().furnitureVariants);
			if (sorted != 0) {
				return sorted;
			}
		}
		return comparison;
	}
	
}
