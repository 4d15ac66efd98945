package d.a.a.a.b.o2.listitem;

import app.common.CommonUtils;

public abstract class ContentItem<
    RAW extends Comparable<RAW>,
    VH extends q1.a.b.b,
    S extends ContentListItem
> extends q1.a.a.j.a<VH, S> implements SortableItem {

    public final RAW value;

    public ContentItem (RAW value) { this.value = value; }

    /**
     * Casts raw, so comparing with a non-SortableItem throws ClassCastException and a null value
     * throws NullPointerException.
     */
    @Override public int compareTo(Object o) {
        SortableItem that = (SortableItem) o;
        return this.value.compareTo((RAW) that.content());
    }

    @Override public final RAW content() { return this.value; }

    /**
     * Equality looks only at the value, so two items of different subclasses with equal values
     * compare equal.
     */
    @Override public boolean equals(Object obj) {
        if (obj == null) { return false; }

        try {
            ContentItem other = (ContentItem) obj;
            if (!CommonUtils.equalsNullSafe(this.value, other.value)) { return false; }
        } catch (Exception ee) { return false; }


        return true;
    }

    /**
     * Throws NullPointerException when value is null, although equals accepts null values.
     */
    @Override public int hashCode() { return this.value.hashCode(); }

    @Override public ItemKind type () { return ItemKind.OTHER; }

}
