package unnamed;

import app.listener.ProjectListener2;

import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs a project action on the project shown by the details fragment and returns Unit.
 */
public final class ProjectDetailsClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
    // selects which project action runs on the clicked view
    public final int kind;
    public final Object holder;

    public ProjectDetailsClickHandler(int i, Object obj) {
        super(1);
        this.kind = i;
        this.holder = obj;
    }

    @Override
    public final Unit invoke(View obj) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            ProjectListener2 projectListener2 = ((ProjectDetailsFragment) this.holder).getProjectController();
            // Kind 1 (the "display in 3D" button) opens the project and kind 0 (the "delete"
            // button) deletes it, both with 0 as the position.
            projectListener2.onProjectOpened(((ProjectDetailsFragment) this.holder).getProject(), 0);
            return Unit.INSTANCE;
        }
        ProjectListener2 projectListener22 = ((ProjectDetailsFragment) this.holder).getProjectController();
        projectListener22.onProjectDeleted(((ProjectDetailsFragment) this.holder).getProject(), 0);
        return Unit.INSTANCE;
    }
}
