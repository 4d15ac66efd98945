/*
 * Stand-in for eu.davidea.flexibleadapter.items.AbstractHeaderItem (FlexibleAdapter library, see
 * FlexibleAdapter): a header item.
 */
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractHeaderItem<VH extends RecyclerView.ViewHolder>
        extends AbstractFlexibleItem<VH> implements IHeader<VH> {
}
