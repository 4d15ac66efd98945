/*
 * Click handler whose kind picks what happens to a ProjectMenuConfigurer's item: kind 0 removes it
 * from the fragment's projects screen, and kind 1 opens it. The screen is looked up at click time.
 * If it is null, requireNonNull throws before the item is touched.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

import app.controller.ProjectsScreen;
import app.projects.details.tags.ProjectMenuConfigurer;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Declared as Object but cast to ProjectMenuConfigurer on every click, so a holder of another
     * type fails with ClassCastException.
     */
    public final Object menuConfigurer;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {

            case 0: {
                ProjectsScreen screen = ((ProjectMenuConfigurer) this.menuConfigurer).getFragment().getProjectsScreen();
                Objects.requireNonNull(screen);
                screen.removeItem(((ProjectMenuConfigurer) this.menuConfigurer).getItem());
                break;
            }
            case 1: {
                ProjectsScreen screen = ((ProjectMenuConfigurer) this.menuConfigurer).getFragment().getProjectsScreen();
                Objects.requireNonNull(screen);
                screen.openProject(((ProjectMenuConfigurer) this.menuConfigurer).getItem());
                break;
            }
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }

    }

    public ActionClickListener(int kind, Object menuConfigurer) {

        this.kind = kind;
        this.menuConfigurer = menuConfigurer;
    }
}
