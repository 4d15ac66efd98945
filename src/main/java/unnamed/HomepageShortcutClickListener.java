/*
 * Forwards a click on a homepage shortcut view to the fragment's shortcut listener, passing the
 * stored shortcut. Modes 0 and 1 run the same code. If the fragment has no listener at click time,
 * the click does nothing.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut;

import app.listener.ShortcutListener;

public final class HomepageShortcutClickListener implements View.OnClickListener {
    public final int mode;
    public final Object shortcut;
    public final Object fragment;

    /**
     * Arguments arrive as fragment, then shortcut. The fragment must be a SlideHomepageFragment
     * and the shortcut a HomePageShortcut, or the cast fails on click.
     */
    public HomepageShortcutClickListener(int mode, Object fragment, Object shortcut) {
        this.mode = mode;
        this.fragment = fragment;
        this.shortcut = shortcut;
    }

    @Override
    public final void onClick(View view) {
        ShortcutListener shortcutListener;
        switch (this.mode) {
            case 0:
                // The listener is looked up on every click, so a listener set after this object
                // was built is still used.
                shortcutListener = ((SlideHomepageFragment) this.fragment).getShortcutListener();
                if (shortcutListener != null) {
                    shortcutListener.onShortcutClicked((HomePageShortcut) this.shortcut);
                    return;
                }
                return;
            case 1:
                shortcutListener = ((SlideHomepageFragment) this.fragment).getShortcutListener();
                if (shortcutListener != null) {
                    shortcutListener.onShortcutClicked((HomePageShortcut) this.shortcut);
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
