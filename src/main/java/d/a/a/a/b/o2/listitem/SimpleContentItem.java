package d.a.a.a.b.o2.listitem;

import app.common.CommonUtils;

public abstract class SimpleContentItem<RAW extends Comparable<RAW>, VH extends q1.a.b.c>
    extends q1.a.a.j.c<VH> implements SortableItem
{

    public final RAW value;

    public SimpleContentItem (RAW value) { this.value = value; }

    /**
     * The other item's content is cast unchecked to RAW; a different content type fails inside
     * compareTo.
     */
    @Override public int compareTo(Object o) {
        SortableItem that = (SortableItem) o;
        return this.value.compareTo((RAW) that.content());
    }

    @Override public final RAW content() { return this.value; }

    /**
     * Equal only to a SortableItem whose type is OTHER and whose content matches; any exception
     * counts as not equal.
     */
    @Override public boolean equals(Object obj) {
        if (obj == null) { return false; }

        try {
            if (obj instanceof SortableItem) {
                SortableItem other = (SortableItem) obj;
                if (!CommonUtils.equalsNullSafe(ItemKind.OTHER, other.type())) { return false; }
                if (!CommonUtils.equalsNullSafe(this.content(), other.content())) { return false; }
                return true;
            }
        } catch (Exception ee) { return false; }


        return false;
    }

    /**
     * Throws NullPointerException when value is null, although equals accepts null values.
     */
    @Override public int hashCode() { return this.value.hashCode(); }

    @Override public ItemKind type () { return ItemKind.OTHER; }

}
