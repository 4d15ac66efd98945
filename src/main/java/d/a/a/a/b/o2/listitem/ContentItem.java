/*
 * Abstract expandable list item wrapping one comparable value, which drives ordering through
 * compareTo, equality and hashing. content() exposes that value for the SortableItem contract, and
 * type() always reports OTHER.
 */
package d.a.a.a.b.o2.listitem;

import app.common.CommonUtils;

public abstract class ContentItem<
    RAW extends Comparable<RAW>,
    VH extends eu.davidea.viewholders.ExpandableViewHolder,
    S extends ContentListItem
> extends eu.davidea.flexibleadapter.items.AbstractExpandableItem<VH, S> implements SortableItem<RAW, VH> {

    public final RAW value;

    public ContentItem (RAW value) { this.value = value; }

    /**
     * Compares the contents; a null value throws NullPointerException.
     */
    @Override public int compareTo(SortableItem<RAW, VH> that) {
        return this.value.compareTo(that.content());
    }

    @Override public final RAW content() { return this.value; }

    @Override public boolean equals(Object obj) {
        if (obj == null) { return false; }

        try {
            // The raw cast throws ClassCastException for anything that is not a ContentItem, and
            // the catch turns that into false. Two different ContentItem subclasses with equal
            // values therefore compare equal.
            ContentItem other = (ContentItem) obj;
            if (!CommonUtils.equalsNullSafe(this.value, other.value)) { return false; }
        } catch (Exception ee) { return false; }


        return true;
    }

    @Override public int hashCode() { return this.value.hashCode(); }

    @Override public ItemKind type () { return ItemKind.OTHER; }

}
