/*
 * Copies the project details form back into the fragment's project, then asks the search
 * controller to refresh that project so the list shows the edits.
 */
package app.projects.details.tags

import android.widget.EditText
import app.catalog.actions.ProjectInputsForm
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment.ProjectDetailsHolder
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectDetailsSaveAction(
    val fragment: ProjectDetailsFragment,
) : (ProjectDetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsHolder) {
        val project: Project = fragment.project
        val inputs: Map<ProjectInputsForm.InputType, EditText> = holder.editTexts
        // The name is written only when the holder's map has a NAME field; if it is absent, the
        // current name is kept.
        inputs[ProjectInputsForm.InputType.NAME]
            ?.let { project.setName(it.text.toString()) }
        ProjectInputsForm.saveInput(inputs, ProjectInputsForm.InputType.CUSTOMER, project)
        ProjectInputsForm.saveInput(inputs, ProjectInputsForm.InputType.LOGIN, project)
        fragment.projectController!!
            .searchController
            .refreshProject(fragment.project)
    }
}
