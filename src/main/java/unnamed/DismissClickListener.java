/*
 * Click handler that calls hasPhotos on the PhotoScreen returned by the ToolAlbum's
 * getAlbumController. It looks the screen up at click time and skips the call when that lookup
 * returns null.
 */
package unnamed;

import android.view.View;

import app.controller.PhotoScreen;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbum;

/**
 * Both kind values run the same action, calling hasPhotos on the photo screen.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Cast to ToolAlbum on each click, so a holder of another type throws ClassCastException.
     */
    public final Object holder;

    @Override
    public final void onClick(View view) {
        PhotoScreen screen;
        switch (this.kind) {
            case 0:
                screen = ((ToolAlbum) this.holder).getAlbumController();
                if (screen != null) {
                    screen.hasPhotos();
                    break;
                }
                break;
            case 1:
                screen = ((ToolAlbum) this.holder).getAlbumController();
                if (screen != null) {
                    screen.hasPhotos();
                    break;
                }
                break;
            default:
                // Kinds other than 0 and 1 throw NullPointerException.
                throw null;
        }

    }

    public DismissClickListener(int kind, Object holder) {

        this.kind = kind;
        this.holder = holder;
    }
}
