package app.projects.details.tags

import app.controller2.AppImplementation
import app.screens.components.SearchPanelFiltered
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectViewHolder

class ExitSearchAction(
    val fragment: ProjectFragment,
) : (ProjectViewHolder) -> Unit {
    /**
     * Nothing happens when the panel is closed; otherwise the panel state is saved, the project
     * filters reapplied, and search turned off.
     */
    override fun invoke(holder: ProjectViewHolder) {
        val searchPanel: SearchPanelFiltered = holder.searchPanel
        if (searchPanel.isOpen) {
            searchPanel.saveAndCheckChanged()
            fragment.controller!!.setFilters(AppImplementation.MenuSection.PROJECTS)
            fragment.setSearchActive(false)
        }
    }
}
