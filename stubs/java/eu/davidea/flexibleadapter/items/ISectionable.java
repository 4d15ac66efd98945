/*
 * Stand-in for eu.davidea.flexibleadapter.items.ISectionable (FlexibleAdapter library, see
 * FlexibleAdapter): an item that belongs to the section of a header.
 */
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader> extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
