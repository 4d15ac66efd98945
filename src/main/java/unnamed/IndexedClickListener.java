/*
 * Dispatches a click by a fixed index to one of two unrelated actions. The same target field is
 * read as a no-argument Kotlin function for one index and as an Activity for the other, and the
 * URL opened is looked up only when the click happens.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import app.catalog.actions.ExternalLinkOpener;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.VersionCache;
import kotlin.jvm.functions.Function0;

/**
 * Index 0 runs the target as an action (hiding the marker actions bar); index 1 opens the
 * printable marker from the target activity. Any other index throws.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Its expected type depends on index: a Function0 for 0, an Activity for 1. The cast happens
     * only at click time, so a mismatch shows up as a ClassCastException on click.
     */
    public final Object target;

    public IndexedClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ((Function0<?>) this.target).invoke();
                return;
            case 1:
                // The marker URL is read from the VERSION data layer on every click, so the value
                // cached at that moment is opened, not one captured when the listener was built.
                VersionCache versionCache = (VersionCache) DataLayerManager.Companion.instance()
                        .getDataLayer(DataLayerManager.DataLayerType.VERSION);
                ExternalLinkOpener.INSTANCE.openUrl((Activity) this.target, versionCache.getMarkerUrl());
                return;
            default:
                throw new IllegalArgumentException("Unsupported index : " + this.index);
        }
    }
}
