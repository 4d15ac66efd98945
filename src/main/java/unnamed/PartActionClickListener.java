/*
 * Click handler that acts on the item held by a ToolbarButtonsUpdater through its fragment's
 * catalog controller: mode 0 opens the item and mode 1 shows it. The controller is fetched at
 * click time, so it must already be set when the button is pressed.
 */
package unnamed;

import android.view.View;

import app.catalog.child.mappers.ToolbarButtonsUpdater;
import app.catalog.view.CatalogView;

import kotlin.jvm.internal.Intrinsics;

public final class PartActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public PartActionClickListener(int paramInt, Object paramObject) {
        this.mode = paramInt;
        this.target = paramObject;
    }

    @Override
    public final void onClick(View paramView) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                CatalogView catalog = (CatalogView) ((ToolbarButtonsUpdater) this.target).getFragment().getCatalogController();
                // A null controller makes Intrinsics.checkNotNull throw NullPointerException
                // instead of the click being ignored.
                Intrinsics.checkNotNull(catalog);
                catalog.showItem(((ToolbarButtonsUpdater) this.target).getItem());
                return;
            }
            throw null;
        }
        CatalogView ctrl = (CatalogView) ((ToolbarButtonsUpdater) this.target).getFragment().getCatalogController();
        Intrinsics.checkNotNull(ctrl);
        ctrl.openItem(((ToolbarButtonsUpdater) this.target).getItem());
    }
}
