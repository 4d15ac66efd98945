package unnamed;

import app.listener.ProjectItemListener;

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

    public ProjectDetailsClickHandler(int kind, Object holder) {
        super(1);
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Unit invoke(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            ProjectItemListener openListener = ((ProjectDetailsFragment) this.holder).getProjectController();
            // Kind 1 (the "display in 3D" button) opens the project and kind 0 (the "delete"
            // button) deletes it, both with 0 as the position.
            openListener.onProjectOpened(((ProjectDetailsFragment) this.holder).getProject(), 0);
            return Unit.INSTANCE;
        }
        ProjectItemListener deleteListener = ((ProjectDetailsFragment) this.holder).getProjectController();
        deleteListener.onProjectDeleted(((ProjectDetailsFragment) this.holder).getProject(), 0);
        return Unit.INSTANCE;
    }
}
