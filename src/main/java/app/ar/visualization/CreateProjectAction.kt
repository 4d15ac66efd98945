package app.ar.visualization

import com.badlogic.gdx.utils.StringBuilder
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.MenuHolder
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.ProjectOrigin
import com.talrerel.osmose.android.jcbordelet.R
import app.configurator3.getFlavorString
import app.configurator.ProjectDraft
import app.catalog.actions.ProjectInputsForm

/** Retrieves information from inputs, and creates a project from scratch or from the current one. */
internal class ProjectSaveAction(
    private val menu: ToolProjectMenu,
    private val origin: ProjectOrigin
) : (MenuHolder) -> Unit {
    override fun invoke(menuHolder: MenuHolder) {
        // Focus is cleared before the inputs are read.
        menu.withView(ClearEditTextFocusAction)
        val draft = ProjectDraft()
        val project = menu.configurationSession.project
        // The draft is filled from the current project and the edit texts, so draft.name holds the
        // typed name.
        ProjectInputsForm.updateCreationInfo(draft, project, menuHolder.editTexts)
        val projectName = StringBuilder().apply {
            // A project made from scratch always gets the default flavored name and ignores the
            // typed name. Any other origin keeps the draft name.
            if (origin == ProjectOrigin.FROM_SCRATCH) {
                append(menuHolder.getFlavorString(R.string.my_project))
            } else {
                append(draft.name)
            }
            // Only a duplicate gets the copy suffix. For example, a draft named "Kitchen" becomes
            // "Kitchen " plus the copy_parenthesis string.
            if (origin == ProjectOrigin.DUPLICATE) {
                append(" ").append(menu.getString(R.string.copy_parenthesis))
            }
        }.toString()
        draft.name = projectName
        // FROM_SCRATCH starts a new project in the current room (copyProject keeps the room and
        // drops the products). Every other origin stores the whole current project under the
        // draft (createProject), and projectsScreen must be non-null here.
        if (origin == ProjectOrigin.FROM_SCRATCH) {
            menu.projectsScreen!!.searchController.copyProject(menu.configurationSession, draft)
        } else {
            menu.projectsScreen!!.searchController.createProject(menu.configurationSession, draft)
        }
    }
}
