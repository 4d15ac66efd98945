package unnamed;

import app.base.main.ui.projects.listeners.ProjectListener2;

import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs a project action on the project shown by the details holder and returns Unit.
 */
public final class ProjectDetailsClickHandler extends Lambda implements Function1 {
    // selects which project action runs on the clicked view
    public final int kind;
    public final Object holder;

    public ProjectDetailsClickHandler(int i, Object obj) {
        super(1);
        this.kind = i;
        this.holder = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            ProjectListener2 projectListener2 = ((ProjectDetailsHolder) this.holder).details.projectController;
            // Kind 1 shows the project and kind 0 opens it, both with 0 as the second argument.
            projectListener2.showProject(ProjectDetailsFragment.getProject(((ProjectDetailsHolder) this.holder).details), 0);
            return Unit.INSTANCE;
        }
        ProjectListener2 projectListener22 = ((ProjectDetailsHolder) this.holder).details.projectController;
        projectListener22.openProject(ProjectDetailsFragment.getProject(((ProjectDetailsHolder) this.holder).details), 0);
        return Unit.INSTANCE;
    }
}
