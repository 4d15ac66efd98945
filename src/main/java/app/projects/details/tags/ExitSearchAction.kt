/*
 * Closes the project list's search panel when it is shown: the panel's fields are saved, the
 * controller reapplies the PROJECTS filters, and only then is the panel hidden. A hidden panel is
 * left as it is.
 */
package app.projects.details.tags

import app.controller2.AppImplementation
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectViewHolder

class ExitSearchAction(
    val fragment: ProjectFragment,
) : (ProjectViewHolder) -> Unit {
    override fun invoke(holder: ProjectViewHolder) {
        val searchPanel: ProjectFragment.SearchFields = holder.search
        if (searchPanel.isShown) {
            searchPanel.saveAndCheckChanged()
            fragment.controller!!.setFilters(AppImplementation.MenuSection.PROJECTS)
            fragment.setSearchVisible(false)
        }
    }
}
