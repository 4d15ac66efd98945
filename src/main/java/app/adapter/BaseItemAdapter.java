/*
 * Base FlexibleAdapter for SortableItem lists that registers itself as its own click, long-click
 * and update listener and tracks whether the list holds real content. Item lists are applied
 * through setItemsAsync, which posts an ItemsUpdateRunnable to the main-thread handler; that
 * runnable stores the list in currentItems, which getDataCount and getVisibleItems read.
 * onUpdateEmptyView moves loadState between EMPTY and DATA and notifies the two listener sets. The
 * overridden registerAdapterDataObserver collects observers in its own set, and dataObserver,
 * registered with the framework on attach, relays each change event to them; detaching unregisters
 * the relay and clears that set.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import d.a.a.a.b.o2.listitem.SortableItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class BaseItemAdapter<I extends SortableItem> extends FlexibleAdapter<I> implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnUpdateListener {
    /**
     * Main-looper handler used by setItemsAsync to post list updates; onDetachedFromRecyclerView
     * removes its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Relay registered with the framework observable on attach; each callback forwards the same
     * event to every observer in observers.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            Iterator iterator = BaseItemAdapter.this.observers.iterator();

            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onChanged();
            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            Iterator iterator = BaseItemAdapter.this.observers.iterator();
            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onItemRangeChanged(positionStart, itemCount);
            }

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);

            Iterator iterator = BaseItemAdapter.this.observers.iterator();
            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onItemRangeInserted(positionStart, itemCount);
            }

        }

        @Override
        public void onItemRangeMoved(int fromPosition, int itemCount, int toPosition) {
            Iterator iterator = BaseItemAdapter.this.observers.iterator();

            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onItemRangeMoved(fromPosition, itemCount, toPosition);
            }

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);

            Iterator iterator = BaseItemAdapter.this.observers.iterator();

            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onItemRangeRemoved(positionStart, itemCount);
            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // Calls this relay's own two-argument method first, so each observer gets the range
            // change twice: once without and once with the payload.
            this.onItemRangeChanged(positionStart, itemCount);
            Iterator iterator = BaseItemAdapter.this.observers.iterator();

            while(iterator.hasNext()) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver)iterator.next();
                observer.onItemRangeChanged(positionStart, itemCount, payload);
            }

        }
    };
    /**
     * Filled by the overridden registerAdapterDataObserver, created lazily on the first
     * registration and cleared on detach.
     */
    public Set<RecyclerView.AdapterDataObserver> observers;
    public final Set<BaseItemAdapter.EmptyStateListener> emptyStateListeners = new HashSet<>();
    public final Set<BaseItemAdapter.DataListener> dataListeners = new HashSet<>();
    /**
     * Starts at EMPTY; onUpdateEmptyView flips it and fires emptyStateListeners only on a
     * transition.
     */
    public BaseItemAdapter.LoadState loadState;
    /**
     * Holds the same list object the runnable sorted and sent to the adapter, not a copy;
     * getDataCount and getVisibleItems read it instead of the adapter's displayed items.
     */
    public List<I> currentItems;
    /**
     * Every position passed to notifyChangedPositions accumulates here; nothing in this class
     * removes entries.
     */
    public final Set<Integer> changedPositions;
    /**
     * Weak references keep the adapter from holding a fragment or activity alive; getContext2 and
     * getRequestManager check the fragment first.
     */
    public WeakReference<Fragment> fragmentRef;
    public WeakReference<Activity> activityRef;

    public BaseItemAdapter() {
        // Starts with an empty backing list; contents arrive later through setItemsAsync.
        super(new ArrayList<>());
        this.loadState = BaseItemAdapter.LoadState.EMPTY;
        this.currentItems = new ArrayList<>();
        this.changedPositions = new HashSet();
        // Registering itself routes FlexibleAdapter's click, long-click and empty-view callbacks
        // to the methods below.
        this.addListener(this);
        this.setHasStableIds(true);
    }

    /**
     * Returns the fragment's context while the fragment is still referenced, else the activity,
     * else throws; a referenced fragment that is not attached yields a null context here.
     */
    public Context getContext2() {
        if (this.fragmentRef != null && this.fragmentRef.get() != null) {
            return this.fragmentRef.get().getContext();

        } else if (this.activityRef != null && this.activityRef.get() != null) {

            return this.activityRef.get();
        } else {
            throw new IllegalStateException("Adapter not attached to context");
        }
    }

    /**
     * The same request manager as getRequestManager.
     */
    public RequestManager glide(Context context) {
        return getRequestManager(context);
    }

    /**
     * Picks the Glide request manager by lifecycle: a resumed fragment first, then a non-finishing
     * activity, then the passed context. A fragment that is only paused therefore falls through to
     * the activity.
     */
    public RequestManager getRequestManager(Context context) {
        if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isResumed()) {
            return Glide.with(this.fragmentRef.get());
        } else if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            Objects.requireNonNull(activity,
                    "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            return Glide.get(activity).getRequestManagerRetriever().get(activity);
        } else {
            return Glide.with(context);
        }
    }

    @Override
    public final boolean onItemClick(View view, int position) {
        // Only OTHER items reach onOtherItemClick; a click on any other kind is reported as not
        // handled.
        SortableItem sortableItem = this.getItem(position);
        return sortableItem.type() == SortableItem.ItemKind.OTHER ? this.onOtherItemClick((I) sortableItem, position) : false;
    }

    /**
     * Default leaves the click unhandled; subclasses override it for content items.
     */
    public boolean onOtherItemClick(I item, int position) {
        return false;
    }

    /**
     * Long clicks on OTHER items are forwarded to onBindOtherItem, so overriders must call super
     * to keep that forwarding.
     */
    @CallSuper
    @Override
    public void onItemLongClick(int position) {
        SortableItem sortableItem = getItem(position);
        if (sortableItem.type() == SortableItem.ItemKind.OTHER) {
            this.onBindOtherItem((I) sortableItem, position);
        }

    }

    public void onBindOtherItem(I item, int position) {
    }

    /**
     * A list counts as empty when it has no OTHER item among at most two entries. For example,
     * totalItems 2 with a HEADER then a FOOTER is empty, a HEADER then an OTHER is not, and any
     * count above 2 counts as data without its items being inspected.
     */
    @Override
    public final void onUpdateEmptyView(int totalItems) {
        boolean newEmptyState;
        if (totalItems <= 0) {
            newEmptyState = true;
        } else if (totalItems > 2) {
            newEmptyState = false;
        } else {
            SortableItem topItem = this.getItem(0);
            if (topItem.type() == SortableItem.ItemKind.OTHER) {
                newEmptyState = false;
            } else {
                if (totalItems == 2) {
                    SortableItem secondItem = this.getItem(1);
                    newEmptyState = secondItem.type() != SortableItem.ItemKind.OTHER;
                } else {
                    newEmptyState = true;
                }
            }
        }

        // Listeners hear only transitions, never a repeat of the current state.
        switch (this.loadState) {
            case EMPTY -> {
                if (!newEmptyState) {
                    this.loadState = BaseItemAdapter.LoadState.DATA;
                    Iterator<EmptyStateListener> iterator = this.emptyStateListeners.iterator();

                    while (iterator.hasNext()) {
                        BaseItemAdapter.EmptyStateListener listener = iterator.next();
                        listener.onEmptyStateChanged(newEmptyState);
                    }
                }
            }
            case DATA -> {
                if (newEmptyState) {
                    this.loadState = BaseItemAdapter.LoadState.EMPTY;
                    Iterator<EmptyStateListener> iterator = this.emptyStateListeners.iterator();

                    while (iterator.hasNext()) {
                        BaseItemAdapter.EmptyStateListener emptyListener = iterator.next();
                        emptyListener.onEmptyStateChanged(newEmptyState);
                    }
                }
            }
        }

        // Data listeners fire on every non-empty update, not only on transitions.
        if (!newEmptyState) {
            Iterator<DataListener> iterator = this.dataListeners.iterator();

            while (iterator.hasNext()) {
                BaseItemAdapter.DataListener dataListener = iterator.next();
                dataListener.onDataChanged();
            }
        }

    }

    public final void notifySingleChanged(int position) {
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(position);
        this.notifyChangedPositions(positions);
    }

    /**
     * Positions are recorded in changedPositions and then notified: up to five one by one, more
     * than five as one range from the smallest to the largest. For example, [9,2,4,7,3,6] sorts to
     * 2..9 and notifies 8 items, including the unchanged 5 and 8. The sort reorders the caller's
     * list.
     */
    public final void notifyChangedPositions(List<Integer> positions) {
        if (!positions.isEmpty()) {
            this.changedPositions.addAll(positions);
            if (positions.size() > 5) {
                Collections.sort(positions);
                this.notifyItemRangeChanged(positions.get(0), Math.max(1, positions.get(positions.size() - 1) - positions.get(0) + 1));
            } else {
                Iterator<Integer> iterator = positions.iterator();

                while(iterator.hasNext()) {
                    Integer pos = iterator.next();
                    this.notifyItemChanged(pos);
                }
            }
        }

    }

    /**
     * Marks every position from 0 to getItemCount()-1; with more than five items this becomes a
     * single range notification.
     */
    public final void notifyAllItemsChanged() {
        int totalItems = this.getItemCount();
        ArrayList<Integer> positions = new ArrayList<>();

        for(int pos = 0; pos < totalItems; ++pos) {
            positions.add(pos);
        }

        this.notifyChangedPositions(positions);
    }

    /**
     * Subtracts only a leading HEADER and a trailing FOOTER, so HEADER, OTHER, OTHER, FOOTER gives
     * 2, while headers inside the list still count.
     */
    public int getDataCount() {
        if (this.currentItems.isEmpty()) {
            return 0;
        }
        int start = 0, end = 0;
        if (currentItems.get(start).type() == SortableItem.ItemKind.HEADER)
            start = 1;
        if (currentItems.get(currentItems.size()-1).type() == SortableItem.ItemKind.FOOTER)
            end = 1;

        return this.currentItems.size() - start - end;
    }

    /**
     * Returns a copy of currentItems; without headers only OTHER items remain, which also drops
     * footers and every other non-OTHER kind.
     */
    public List<I> getVisibleItems(boolean includeHeaders) {
        List<I> visibleItem = new ArrayList(this.currentItems);
        if (!includeHeaders) {
            Iterator<I> itemsIterator = visibleItem.iterator();

            while(itemsIterator.hasNext()) {
                SortableItem item = itemsIterator.next();
                if (item.type() != SortableItem.ItemKind.OTHER) {
                    itemsIterator.remove();
                }
            }
        }

        return visibleItem;
    }

    /**
     * Posting defers the update to the main thread even when called on it; the runnable keeps this
     * list object, so changes made to it before the post runs are what gets applied.
     */
    @CallSuper
    public void setItemsAsync(List<I> items) {
        this.handler.post(new ItemsUpdateRunnable(this, items));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        try {
            // Calls super to bypass this class's override, so the relay joins the framework
            // observable; the IllegalStateException thrown for an already registered observer is
            // ignored, which keeps a repeated attach harmless.
            super.registerAdapterDataObserver(this.dataObserver);
        } catch (IllegalStateException ignored) {}

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops pending setItemsAsync posts and the adapter's queued messages so no list update
        // arrives after detach.
        this.handler.removeCallbacksAndMessages(null);
        this.mHandler.removeCallbacksAndMessages(null);
        recyclerView.stopScroll();

        try {
            // Unregistering a relay that is not registered throws IllegalStateException, which is
            // ignored.
            super.unregisterAdapterDataObserver(this.dataObserver);
        } catch (IllegalStateException ignored) {}


        if (this.observers != null) {
            this.observers.clear();
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Does not call super: observers registered here never join the framework observable and
     * receive events only through dataObserver, which is registered in onAttachedToRecyclerView;
     * the set ignores duplicates.
     */
    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        if (this.observers == null) {
            this.observers = new HashSet<>();
        }

        this.observers.add(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@Nullable RecyclerView.AdapterDataObserver observer) {
        if (this.observers == null) {
            return;
        }

        this.observers.remove(observer);
    }

    public  interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public interface DataListener {
        void onDataChanged();
    }

    public enum LoadState {
        EMPTY,
        DATA
    }
}
