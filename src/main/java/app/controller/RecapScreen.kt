/*
 * Navigation screen contract for project recaps. It shows recap lists or summaries and hands over
 * callbacks for an item click and for the all-projects action. It also opens the sender form for a
 * result and places the recap fragment in a given container view.
 */
package app.controller

import androidx.annotation.IdRes
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.project.capture.ProjectOutputType

interface RecapScreen : NavigationScreen {

    /** Display recaps. */
    fun showRecapProjects(recaps: List<ProjectRecapView>, onItemClicked: () -> Unit, onAllProjectsClicked: () -> Unit)

    /**
     * Title shown for the recap, which may be null.
     */
    val recapTitle: String?

    /** Show sender form for [projectResult]. */
    fun showSenderForm(projectResult: SenderFormResult?)

    /** Show recap fragment. */
    fun showRecapFragment(mode: BaseFragment.OpeningMode, @IdRes fragmentResId: Int)

    /** Show recap summary of given [projects] with [outputType]. */
    fun showRecapSummary(projects: List<ProjectRecapView>, outputType: ProjectOutputType, onItemClicked: () -> Unit,
                         onAllProjectsClicked: () -> Unit)
}
