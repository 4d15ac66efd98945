/*
 * Abstract non-expandable header-type list item wrapping one comparable value, which is used for
 * ordering and hashing. Equality goes through the SortableItem contract rather than the concrete
 * class.
 */
package d.a.a.a.b.o2.listitem;

import app.common.CommonUtils;

public abstract class SimpleContentItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.FlexibleViewHolder>
    extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<VH> implements SortableItem<RAW, VH>
{

    public final RAW value;

    public SimpleContentItem (RAW value) { this.value = value; }

    /**
     * Compares the contents; a header or footer item, whose content() throws, cannot be compared.
     */
    @Override public int compareTo(SortableItem<RAW, VH> that) {
        return this.value.compareTo(that.content());
    }

    @Override public final RAW content() { return this.value; }

    @Override public boolean equals(Object obj) {
        if (obj == null) { return false; }

        try {
            if (obj instanceof SortableItem) {
                SortableItem other = (SortableItem) obj;
                // The other item must report OTHER as its type, so a HEADER or FOOTER item never
                // equals this one even with equal content. Any exception from its type() or
                // content() is caught below and yields false.
                if (!CommonUtils.equalsNullSafe(ItemKind.OTHER, other.type())) { return false; }
                if (!CommonUtils.equalsNullSafe(this.content(), other.content())) { return false; }
                return true;
            }
        } catch (Exception ee) { return false; }


        return false;
    }

    @Override public int hashCode() { return this.value.hashCode(); }

    @Override public ItemKind type () { return ItemKind.OTHER; }

}
