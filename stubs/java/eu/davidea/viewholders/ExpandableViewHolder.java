/*
 * Stand-in for eu.davidea.viewholders.ExpandableViewHolder (FlexibleAdapter library, see
 * eu.davidea.flexibleadapter.FlexibleAdapter): the view holder of an expandable item.
 */
package eu.davidea.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Unlike the library's, clicking here never toggles expansion.
 */
public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
