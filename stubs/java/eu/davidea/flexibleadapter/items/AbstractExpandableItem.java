/*
 * Stand-in for eu.davidea.flexibleadapter.items.AbstractExpandableItem (FlexibleAdapter library,
 * see FlexibleAdapter): an item with sub items, shown while it is expanded.
 */
package eu.davidea.flexibleadapter.items;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * Unlike the library, the stub adapter never adds an expanded item's sub items.
 */
public abstract class AbstractExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        extends AbstractFlexibleItem<VH> {

    protected boolean mExpanded = false;
    protected List<S> mSubItems = new ArrayList<>();

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public List<S> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(S subItem) {
        mSubItems.add(subItem);
    }
}
