/*
 * Stand-in for eu.davidea.flexibleadapter.FlexibleAdapter (the FlexibleAdapter library, whose only
 * served jar is Java 21 bytecode). Written from the app's calls only: a RecyclerView adapter over a
 * list of IFlexible items, whose views are inflated from each item's layout and bound by the item,
 * with click, long-click and update listeners, list updates posted to its handler, and the selection
 * of positions (idle, single or multi mode).
 */
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * Much less than the library's adapter: this stub has no filtering, item animations, drag and
 * swipe handling, expansion of sub items or insertion of headers, so the draggable, swipeable and
 * expanded flags of items are never read here.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Message of mHandler whose obj is the new item list.
     */
    public static final int UPDATE = 1;

    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUpdateListener {
        void onUpdateEmptyView(int size);
    }

    private List<T> mItems;
    private boolean mAutoNotify = true;
    private boolean headersShown = false;

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;
    protected OnUpdateListener mUpdateListener;

    public final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == UPDATE) {
                // The new list is applied at once on the main thread, whereas the library runs
                // UPDATE messages through a background task before the list changes.
                updateDataSet((List<T>) message.obj);
                return true;
            }
            return false;
        }
    });

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        mItems = items != null ? items : new ArrayList<T>();
        if (listeners != null) {
            addListener(listeners);
        }
    }

    /**
     * Registers the listener for each listener interface it implements.
     */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener) {
            mItemLongClickListener = (OnItemLongClickListener) listener;
        }
        if (listener instanceof OnUpdateListener) {
            mUpdateListener = (OnUpdateListener) listener;
            mUpdateListener.onUpdateEmptyView(getItemCount());
        }
        return this;
    }

    /** Forgets the listener for each listener interface it implements. */
    public FlexibleAdapter<T> removeListener(Object listener) {
        if (mItemClickListener == listener) mItemClickListener = null;
        if (mItemLongClickListener == listener) mItemLongClickListener = null;
        if (mUpdateListener == listener) mUpdateListener = null;
        return this;
    }

    /** Headers keep their place in the list: the stand-in draws no sticky header layer. */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        return this;
    }

    public boolean areHeadersShown() {
        return headersShown;
    }

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        // Only the flag is kept: unlike the library, which then shows each sectionable item's
        // header above its section, this stub never adds header items to the list.
        headersShown = displayHeaders;
        return this;
    }

    /**
     * @return the item at the position, or null outside the list
     */
    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public int getGlobalPositionOf(IFlexible item) {
        return item != null ? mItems.indexOf(item) : RecyclerView.NO_POSITION;
    }

    public List<T> getCurrentItems() {
        return Collections.unmodifiableList(mItems);
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void updateDataSet(List<T> items) {
        mItems = items != null ? new ArrayList<>(items) : new ArrayList<T>();
        if (mAutoNotify) {
            notifyDataSetChanged();
        }
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateEmptyView(getItemCount());
        }
    }

    /**
     * Whether updateDataSet redraws the list itself.
     */
    public void setAutoNotify(boolean autoNotify) {
        mAutoNotify = autoNotify;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The view type is the item's layout, as every item of a layout builds the same view holder.
     */
    @Override
    public int getItemViewType(int position) {
        final T item = getItem(position);
        return item != null ? item.getLayoutRes() : 0;
    }

    /**
     * The stable id is the item's hash code (the app's adapters turn stable ids on).
     */
    @Override
    public long getItemId(int position) {
        final T item = getItem(position);
        return item != null ? item.hashCode() : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        T item = null;
        for (T candidate : mItems) {
            if (candidate.getLayoutRes() == viewType) {
                item = candidate;
                break;
            }
        }
        if (item == null) {
            throw new IllegalStateException("No item with layout " + viewType);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return item.createViewHolder(view, (FlexibleAdapter) this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        final T item = getItem(position);
        if (item != null) {
            item.bindViewHolder((FlexibleAdapter) this, holder, position, payloads);
        }
    }
    /** Selection modes of setMode. */
    public static final int IDLE = 0, SINGLE = 1, MULTI = 2;

    private int mMode = IDLE;
    private final TreeSet<Integer> mSelectedPositions = new TreeSet<>();

    /** Changes the selection mode; going back to IDLE clears the selection. */
    public void setMode(int mode) {
        if (mode == IDLE) {
            clearSelection();
        }
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /** Selects or deselects the position; in SINGLE mode a new selection replaces the old one. */
    public void toggleSelection(int position) {
        if (position < 0) {
            return;
        }
        if (mSelectedPositions.contains(position)) {
            mSelectedPositions.remove(position);
        } else {
            if (mMode == SINGLE) {
                clearSelection();
            }
            mSelectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        final List<Integer> positions = new ArrayList<>(mSelectedPositions);
        mSelectedPositions.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return mSelectedPositions.size();
    }

    /** The selected positions, in ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(mSelectedPositions);
    }
}
