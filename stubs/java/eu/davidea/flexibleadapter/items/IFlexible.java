/*
 * Stand-in for eu.davidea.flexibleadapter.items.IFlexible (FlexibleAdapter library, see
 * FlexibleAdapter): an item that knows its layout and builds and binds its view holder.
 */
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Narrower than the library's interface, which adds enabled, hidden and selectable state and
 * unbinding.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isDraggable();

    void setDraggable(boolean draggable);

    boolean isSwipeable();

    void setSwipeable(boolean swipeable);

    @LayoutRes
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible<? extends RecyclerView.ViewHolder>> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible<? extends RecyclerView.ViewHolder>> adapter, VH holder, int position, List<Object> payloads);
}
