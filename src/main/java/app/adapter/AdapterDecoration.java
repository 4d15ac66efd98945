/*
 * Base item decoration that decides, per adapter position, whether an item gets decorated. Items
 * whose layout resource is in excludedLayouts are skipped. getItemOffsets and onDraw each cache
 * the RecyclerView's adapter, so shouldDecorate returns false until one of them has run.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import eu.davidea.flexibleadapter.items.IFlexible;

public abstract class AdapterDecoration extends RecyclerView.ItemDecoration {
    /**
     * Layout resource ids whose items get no decoration; subclasses check membership through
     * shouldDecorate.
     */
    public final Set<Integer> excludedLayouts = new HashSet<>();
    public BaseItemAdapter adapter;

    /**
     * Returns false while no adapter is cached or when getItem gives null for the position;
     * otherwise decides by the item's layout resource id alone.
     */
    public boolean shouldDecorate(int position) {
        if (this.adapter == null) {
            return false;
        } else {
            IFlexible item = this.adapter.getItem(position);
            if (item == null) {
                return false;
            } else {
                int layoutId = item.getLayoutRes();
                return !this.excludedLayouts.contains(layoutId);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Re-read on every call so the cached adapter follows an adapter swap; the cast requires
        // the RecyclerView's adapter to be a BaseItemAdapter.
        this.adapter = (BaseItemAdapter) parent.getAdapter();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        this.adapter = (BaseItemAdapter) parent.getAdapter();
    }
}
