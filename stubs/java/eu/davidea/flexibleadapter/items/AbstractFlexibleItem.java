/*
 * Stand-in for eu.davidea.flexibleadapter.items.AbstractFlexibleItem (FlexibleAdapter library, see
 * FlexibleAdapter): the flags of an item; subclasses give the layout and the view holder.
 */
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Here equals is not abstract, unlike the library, where subclasses must define it.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    protected boolean mDraggable = false;
    protected boolean mSwipeable = false;

    @Override
    public boolean isDraggable() {
        return mDraggable;
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public boolean isSwipeable() {
        return mSwipeable;
    }

    @Override
    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }
}
