/*
 * Stand-in for eu.davidea.flexibleadapter.items.IHeader (FlexibleAdapter library, see
 * FlexibleAdapter): an item heading a section.
 */
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
