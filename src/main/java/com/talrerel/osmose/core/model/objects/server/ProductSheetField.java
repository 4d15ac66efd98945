/*
 * Describes one field of a product sheet: its type, display name, icon, units and search settings.
 * The constructor fixes every value and precomputes the two search labels, with and without units,
 * that searchName(boolean) returns. Equality, hashing and ordering use the id and the predefined
 * search field. equals also checks position, and compareTo ranks distinct fields by position
 * first.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import app.common.CommonUtils;
import app.text.ResourceHelper;

import java.io.Serializable;

/** A field included in a ProductSheet. */
public class ProductSheetField implements Serializable, Comparable<ProductSheetField> {
	private final FieldType type;
	private final String name;
	private final String icon;
	private final String units;
	private final SearchField predefinedSearchField;
	private final FieldSearchType searchType;
	private final String searchName;
	private final String searchNameWithUnits;

	private final long id;
	private final long position;

	public ProductSheetField(final ProductSheetFieldTempData data) {
		this.id = data.id;
		this.type = data.type;
		this.name = data.name;
		this.position = data.position;
		this.icon = data.icon;
		this.units = data.units;
		this.predefinedSearchField = data.predefinedSearchField;
		this.searchType = data.searchType;
		// Falls back to the display name when no search name is given. At least one of the two
		// must be non-null, because the builder below cannot start from null.
		this.searchName = null != data.searchName ? data.searchName : this.name;
		final StringBuilder builder = new StringBuilder(this.searchName);
		// Units are appended only when non-empty: search name Width with units cm gives Width
		// (cm), while no units give just Width.
		if (this.units != null && !this.units.isEmpty()) {
			ResourceHelper.appendParts(
					builder, " (", this.units, ")"
			);
		}
		this.searchNameWithUnits = builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || obj.getClass() != ProductSheetField.class) {
			return false;
		}
		final ProductSheetField other = (ProductSheetField) obj;
		if (!CommonUtils.equalsNullSafe(this.id, other.id)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(this.position, other.position)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(
				this.predefinedSearchField, other.predefinedSearchField
		)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Position is left out of the hash. Equal fields still get equal hashes, because equals
		// also requires equal ids and equal search fields.
		int hash = CommonUtils.combineHash(0, this.id);
		hash = CommonUtils.combineHash(hash, this.predefinedSearchField);
		return hash;
	}

	public final String icon() {
		return this.icon;
	}

	public final long id() {
		return this.id;
	}

	public final String name() {
		return this.name;
	}

	public final SearchField predefinedSearchField() {
		return this.predefinedSearchField;
	}

	@SuppressWarnings("BooleanParameter")
	public final String searchName(boolean withUnits) {
		return withUnits ? this.searchNameWithUnits : this.searchName;
	}

	public final FieldSearchType searchType() {
		return this.searchType;
	}

	public final FieldType type() {
		return this.type;
	}

	public final String units() {
		return this.units;
	}

	@Override
	public int compareTo(ProductSheetField o) {
		int comparison = CommonUtils.compareNullSafe(this.id, o.id);
		if (comparison == 0) {
			comparison = CommonUtils.compareNullSafe(
					this.predefinedSearchField, o.predefinedSearchField
			);
		}
		// For distinct fields, position wins: id 7 at position 1 sorts before id 3 at position 2.
		// Id, then the predefined search field, decide only when the positions tie.
		if (comparison != 0) {
			final int byPosition = CommonUtils.compareNullSafe(this.position, o.position);
			if (byPosition != 0) {
				return byPosition;
			}
		}
		return comparison;
	}

	public static class ProductSheetFieldTempData {
		public long id;
		public FieldType type;
		public String name;
		public long position;
		public String icon;
		public String units;
		public SearchField predefinedSearchField;
		public FieldSearchType searchType;
		public String searchName;
	}
}
