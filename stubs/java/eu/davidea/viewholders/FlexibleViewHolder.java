/*
 * Stand-in for eu.davidea.viewholders.FlexibleViewHolder (FlexibleAdapter library, see
 * eu.davidea.flexibleadapter.FlexibleAdapter): a view holder that sends clicks and long clicks on
 * its view to the adapter's listeners.
 */
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.mAdapter = adapter;
        if (adapter != null && adapter.mItemClickListener != null) {
            view.setOnClickListener(this);
        }
        if (adapter != null && adapter.mItemLongClickListener != null) {
            view.setOnLongClickListener(this);
        }
    }

    /**
     * @return the position of this holder in the adapter
     */
    public final int getFlexibleAdapterPosition() {
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        final int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.mItemClickListener != null) {
            // The listener's boolean is ignored here, while the library toggles the item's
            // activation when it returns true.
            mAdapter.mItemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.mItemLongClickListener != null) {
            // Unlike the library, no activation toggle follows the long click.
            mAdapter.mItemLongClickListener.onItemLongClick(position);
            return true;
        }
        return false;
    }
}
