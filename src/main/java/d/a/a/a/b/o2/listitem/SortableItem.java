package d.a.a.a.b.o2.listitem;

import q1.a.a.j.g;

/**
 * Items are ordered by their content value and also act as list items for their view holder.
 */
public interface SortableItem<RAW extends Comparable<RAW>, VH extends q1.a.b.c> extends g<VH>, Comparable<SortableItem<RAW, VH>> {

    RAW content();

    ItemKind type();

    enum ItemKind {
        FOOTER, HEADER, OTHER;
    }

}
