/*
 * Copies the menu's text inputs into a fresh draft and, when the draft's isNew flag is set, writes
 * its name and customer-name and user-login tags onto the session's project, then refreshes that
 * project in the search controller.
 */
package app.ar.visualization

import app.configurator.ProjectDraft
import app.controller2.AppController
import app.catalog.actions.ProjectInputsForm
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.MenuHolder
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

/** Applies the edited inputs to the project being edited. */
internal class ProjectEditApplyAction(private val menu: ToolProjectMenu) : (MenuHolder) -> Unit {
    override fun invoke(menuHolder: MenuHolder) {
        // Returns without changes until the API client is ready.
        if (!AppController.getApiClient().isReady()) {
            return
        }
        // Other menu types write nothing back here.
        if (menu.menuType.isEdition) {
            val draft = ProjectDraft()
            val project = menu.configurationSession.project
            ProjectInputsForm.updateCreationInfo(draft, project, menuHolder.editTexts)
            if (draft.isNew) {
                project.setName(draft.name)
                project.replaceUniqueTagOfCategory(
                    draft.customerNameTag,
                    LocalTag.ProjectTagCategory.CUSTOMER_NAME
                )
                project.replaceUniqueTagOfCategory(
                    draft.userLoginTag,
                    LocalTag.ProjectTagCategory.USER_LOGIN
                )
                // projectsScreen must be non-null at this point, or the !! throws.
                menu.projectsScreen!!.searchController.refreshProject(project)
            }
        }
    }
}
