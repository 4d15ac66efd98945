/*
 * Click handler for a ProjectFragment held as a plain Object. Kind 0 sends a back press to the
 * fragment's activity, and kind 1 refreshes its projects screen. Each case does nothing when the
 * activity or screen lookup returns null.
 */
package unnamed;

import android.view.View;

import androidx.activity.ComponentActivity;

import app.controller.ProjectsScreen;
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment;

public final class BackClickListener implements View.OnClickListener {

    public final int kind;
    public final Object holder;

    @Override
    public final void onClick(View view) {
        ComponentActivity activity;
        switch(this.kind) {
            case 0:
                activity = ((ProjectFragment)this.holder).getActivity();
                // The null check lets a click that arrives with no activity pass without error.
                if (activity != null) {
                    activity.onBackPressed();
                    break;
                }
                break;
            case 1:
                ProjectsScreen screen = ((ProjectFragment)this.holder).getProjectsScreen();
                if (screen != null) {
                    screen.refresh();
                    break;
                }
                break;
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }

    }

    public BackClickListener(int kind, Object holder) {

        this.kind = kind;
        this.holder = holder;
    }
}
