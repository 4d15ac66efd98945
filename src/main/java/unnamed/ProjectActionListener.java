/*
 * Click handler for a project row. The owner is a ProjectSection.ProjectItem, and the listener
 * list comes from the item's outer section, not from the row itself. The row's project is read
 * from the item's content at click time.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.cart.adapter.ProjectSection;
import app.listener.ProjectItemListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Notifies every registered listener that the item's project was opened (mode 0) or deleted (mode
 * 1), passing the item's position.
 */
public final class ProjectActionListener implements View.OnClickListener {
    /**
     * Captured at construction and final, so if rows move, listeners receive the old index.
     */
    public final int position;
    public final Object owner;
    public final int mode;

    public ProjectActionListener(int mode, int position, Object owner) {
        // Constructor order is mode, then position, then owner, unlike the field order.
        this.mode = mode;
        this.position = position;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                for (ProjectItemListener listener : ((ProjectSection.ProjectItem) this.owner).getOuter().getListeners()) {
                    // The project is read again for each listener. The null check runs only inside
                    // the loop, so an empty listener list never reaches it.
                    Comparable project = ((ProjectSection.ProjectItem) this.owner).content();
                    Intrinsics.checkNotNull(project);
                    listener.onProjectOpened((Project) project, this.position);
                }
                return;
            case 1:
                for (ProjectItemListener listener : ((ProjectSection.ProjectItem) this.owner).getOuter().getListeners()) {
                    Comparable project2 = ((ProjectSection.ProjectItem) this.owner).content();
                    Intrinsics.checkNotNull(project2);
                    listener.onProjectDeleted((Project) project2, this.position);
                }
                return;
            default:
                throw null;
        }
    }
}
