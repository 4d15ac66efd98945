/*
 * Turns configuration items into the numbered rows of a cart list, where each row is either a
 * CART_ITEM wrapping one item or an EMPTY spacer. buildRows sorts the items and gives rows
 * positions from 1 in creation order. When asked, it adds a spacer before each header-type item
 * and one after the last item. Rows order by position and are equal when type, position and item
 * all match.
 */
package d.a.a.a.navigation;

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartRow implements Serializable, Comparable {

	// ================================================================================================================
	// ATTRIBUTES
	// ================================================================================================================

	public final CartRowType type;
	public final int position;
	/**
	 * Left null for rows made by the type-only constructor, such as the EMPTY spacers.
	 */
	public ConfigurationViewItem item;

	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================
	
	public CartRow (final int position, final CartRowType type) {
		super();
		this.position = position;
		this.type = type;
	}

	public CartRow (final int position, final ConfigurationViewItem item) {
		super();
		this.position = position;
		this.type = CartRowType.CART_ITEM;
		this.item = item;
	}


	// ================================================================================================================
	// PUBLIC METHODS
	// ================================================================================================================


	public static List<CartRow> buildRows (final List<ConfigurationViewItem> items, final boolean addEmptySeparator) {
		final List<CartRow> rows = new ArrayList<>();
		// Sorts the caller's list in place by ConfigurationViewItem's natural order before any row
		// is built.
		Collections.sort(items);
		int index = 0;
		for (final ConfigurationViewItem item : items) {
			// The first group may get an empty row before the item
			switch (item.getType()) {
				case FURNITURE:
				case SHADE_HEADER:
				case ACCESSORY_HEADER:
					// No break here: after the optional spacer, control falls through so the
					// header item also gets its own row. With spacers, [FURNITURE A, SHADE B]
					// gives EMPTY 1, A 2 and B 3, then EMPTY 4 from the final step.
					if (addEmptySeparator) { rows.add(new CartRow(++index, CartRowType.EMPTY)); }
				case ACCESSORY_CHOOSER:
				case PRODUCT_CHOOSER:
				case SHADE:
				case SHADE_CATEGORY_CHOOSER:
				case ACCESSORY:
					rows.add(new CartRow(++index, item));
					break;
				// Any other type aborts the whole build.
				default: throw new IllegalArgumentException("Unknown cart item type");
			}
		}
		if (addEmptySeparator) { rows.add(new CartRow(++index, CartRowType.EMPTY)); }
		// Positions already rise in list order, so sorting by position leaves the order unchanged.
		Collections.sort(rows);
		return rows;
	}


	// ================================================================================================================
	// OVERRIDE METHODS
	// ================================================================================================================

	@Override public int compareTo (final Object o) {
		final CartRow other = (CartRow) o;
		return Integer.compare(this.position, other.position);
	}

	@Override
	public boolean equals (final Object obj) {
		// The exact-class check means an instance of a subclass never equals a CartRow.
		if (obj == null || obj.getClass() != CartRow.class) {
			return false;
		}

		final CartRow other = (CartRow) obj;
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (this.position != other.position) {
			return false;
		}
		if (this.item == null) {
			if (other.item != null) {
				return false;
			}
		} else if (!this.item.equals(other.item)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode () {

		int hash = this.type.hashCode();
		hash = 31 * hash + this.position;
		hash = 31 * hash + (item == null  ? 0 : item.hashCode());
		return hash;
	}

	public enum CartRowType {
		CART_ITEM,
		EMPTY
	}

}
