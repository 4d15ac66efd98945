/*
 * List-item contract: a comparable raw value from content(), comparison with other such items, and
 * a header, footer or other tag from type().
 */
package d.a.a.a.b.o2.listitem;

import eu.davidea.flexibleadapter.items.IFlexible;

public interface SortableItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.FlexibleViewHolder> extends IFlexible<VH>, Comparable<SortableItem<RAW, VH>> {

    RAW content();

    ItemKind type();

    enum ItemKind {
        FOOTER, HEADER, OTHER;
    }

}
