/*
 * Handles the two buttons of a search panel set up by SearchButtonsSetup: kind 0 closes the
 * chooser's search panel, and kind 1 resets the search. A reset clears every visible search item,
 * redraws the list and clears the shade search's user values. It then tells the search listener
 * once, so the listener can react to the cleared state.
 */
package unnamed;

import android.view.View;

import app.cart.adapter.SearchAdapter;
import app.chooser.search.SearchButtonsSetup;
import d.a.a.a.b.o2.listitem.SortableItem;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;

import java.util.ArrayList;
import java.util.Iterator;

public final class ResetSearchClickListener implements View.OnClickListener {
    // 1 resets all search values, 0 leaves the search
    public final int kind;
    public final Object setup;

    public ResetSearchClickListener(int kind, Object setup) {
        this.kind = kind;
        this.setup = setup;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            SearchAdapter searchAdapter = ((SearchButtonsSetup) this.setup).getChooser().getAdapter();
            // With no adapter yet there is nothing to reset, so the click does nothing.
            if (searchAdapter != null) {
                // The result of getVisibleItems is cast to ArrayList, so the adapter must return
                // one.
                Iterator it = ((ArrayList) searchAdapter.getVisibleItems(false)).iterator();
                while (it.hasNext()) {
                    ((SearchItem) ((SortableItem) it.next()).content()).reset();
                }
                // Every position is marked as changed, not only the reset ones, so all rows rebind
                // with the reset values.
                searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
                ShadeSearch shadeSearch = searchAdapter.getShadeSearch();
                if (shadeSearch != null) {
                    shadeSearch.resetUserValues();
                }
                // The listener is notified last, so it sees both the item values and the shade
                // values already reset.
                searchAdapter.getListener().onSearchChanged();
                return;
            }
            return;
        }
        ((SearchButtonsSetup) this.setup).getChooser().toggleSearchPanel(false, false);
    }
}
