/*
 * Runs the project menu entry chosen in the visualization tool's project menu, selected by kind.
 * Kinds 0, 2, 3 and 4 start a new project through newProject with an origin, kinds 1 and 6 delete
 * the menu's current project, and kind 5 selects it. The current project is always read from the
 * menu's project data at click time.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu;

import app.listener.ProjectItemListener;
import app.controller.ProjectsScreen;

public final class ToolProjectMenuClickListener implements View.OnClickListener {
    // selects which project menu entry was clicked
    public final int kind;
    public final Object holder;

    public ToolProjectMenuClickListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Any kind outside 0–6 throws.
        switch (this.kind) {
            case 0:
                // Kinds 0 and 4 both start a new project by duplicating the current one, and kinds
                // 1 and 6 (the delete buttons) both delete it.
                ToolProjectMenu.newProject(((ToolProjectMenu) this.holder), ToolProjectMenu.ProjectOrigin.DUPLICATE);
                return;
            case 1:
                ProjectItemListener deleteListener = ((ToolProjectMenu) this.holder).getProjectsScreen();
                // The project is fetched when the click arrives, so the delete applies to
                // whichever project the menu holds at that moment, with 0 passed as the position.
                deleteListener.onProjectDeleted(ToolProjectMenu.getProjectData(((ToolProjectMenu) this.holder)).getProject(), 0);
                return;
            case 2:
                // Kinds 2 and 3 differ from the duplicate entries only in the origin they pass:
                // BASIC or FROM_SCRATCH.
                ToolProjectMenu.newProject(((ToolProjectMenu) this.holder), ToolProjectMenu.ProjectOrigin.BASIC);
                return;
            case 3:
                ToolProjectMenu.newProject(((ToolProjectMenu) this.holder), ToolProjectMenu.ProjectOrigin.FROM_SCRATCH);
                return;
            case 4:
                ToolProjectMenu.newProject(((ToolProjectMenu) this.holder), ToolProjectMenu.ProjectOrigin.DUPLICATE);
                return;
            case 5:
                ProjectsScreen projectsScreen = ((ToolProjectMenu) this.holder).getProjectsScreen();
                // Selection calls ProjectsScreen directly, whereas deletion goes through its
                // ProjectItemListener type; true is passed as the selection flag.
                projectsScreen.selectProject(ToolProjectMenu.getProjectData(((ToolProjectMenu) this.holder)).getProject(), true);
                return;
            case 6:
                ProjectItemListener otherDeleteListener = ((ToolProjectMenu) this.holder).getProjectsScreen();
                otherDeleteListener.onProjectDeleted(ToolProjectMenu.getProjectData(((ToolProjectMenu) this.holder)).getProject(), 0);
                return;
            default:
                throw null;
        }
    }
}
