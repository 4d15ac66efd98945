/*
 * Sets up the projects screen's bottom buttons from the checked states in the search factory's
 * button states: BACK and DELETE always, SORT and SEARCH only when the projects screen handles
 * those actions. Each button gets setBottomButtonVisible from its own checked state, then
 * setButtonVisible from a running showMore flag, which a checked earlier button clears for the
 * buttons after it. A checked SEARCH button is also recoloured: neutral colours when it is pinned,
 * opaque ones otherwise.
 */
package app.projects.details.tags

import android.view.View
import app.controller.ProjectsScreen
import app.showcase.ButtonStyleable
import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectViewHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import unnamed.ActionClickListener

class ProjectMenuConfigurer(
    val fragment: ProjectFragment,
    val item: ProjectNavigationItem,
) : (ProjectViewHolder) -> Unit {
    override fun invoke(holder: ProjectViewHolder) {
        holder.setBottomButtonVisible(
            ProjectsScreen.ProjectsAction.BACK,
            fragment.projectsScreen!!.searchFactory.buttonStates.isChecked(ProjectsScreen.ProjectsAction.BACK),
        )
        // showMore is passed along the DELETE, SORT, SEARCH chain; once an earlier button is
        // checked, every later one receives false.
        var showMore = true
        val deleteChecked =
            fragment.projectsScreen!!.searchFactory.buttonStates.isChecked(ProjectsScreen.ProjectsAction.DELETE)
        holder.setBottomButtonVisible(ProjectsScreen.ProjectsAction.DELETE, deleteChecked)
        val delete = holder.bottomButton(ProjectsScreen.ProjectsAction.DELETE)
        // DELETE comes first in the chain, so it always gets true here, whatever its checked
        // state.
        fragment.setButtonVisible(delete, showMore)
        // A checked DELETE hides the rest: deleteChecked true gives showMore false for SORT and
        // SEARCH.
        showMore = !deleteChecked
        if (fragment.projectsScreen!!.handleAction(ProjectsScreen.ProjectsAction.SORT)) {
            val sort: Boolean =
                fragment.projectsScreen!!.searchFactory.buttonStates.isChecked(ProjectsScreen.ProjectsAction.SORT)
            holder.setBottomButtonVisible(ProjectsScreen.ProjectsAction.SORT, sort)
            val sortButton: View = holder.bottomButton(ProjectsScreen.ProjectsAction.SORT)
            // The sort and search listeners differ only in the number passed with this configurer,
            // 0 here and 1 below.
            sortButton.setOnClickListener(ActionClickListener(0, this))
            fragment.setButtonVisible(sortButton, showMore)
            // A checked SORT clears the flag for SEARCH: with DELETE unchecked and SORT checked,
            // SORT gets true and SEARCH gets false.
            if (sort) {
                showMore = false
            }
        }
        if (fragment.projectsScreen!!.handleAction(ProjectsScreen.ProjectsAction.SEARCH)) {
            val searchChecked =
                fragment.projectsScreen!!.searchFactory.buttonStates.isChecked(ProjectsScreen.ProjectsAction.SEARCH)
            holder.setBottomButtonVisible(ProjectsScreen.ProjectsAction.SEARCH, searchChecked)
            val search: View = holder.bottomButton(ProjectsScreen.ProjectsAction.SEARCH)
            search.setOnClickListener(ActionClickListener(1, this))
            if (searchChecked) {
                val searchStyleable = search as ButtonStyleable
                // A pinned SEARCH button takes the neutral themable colours and an unpinned one
                // the opaque background colours; each branch sets the background tint, top colour
                // and drawable tint, with the last two from one resource.
                if (fragment.projectsScreen!!
                        .searchFactory.buttonStates.pinnedButtons
                        .contains(ProjectsScreen.ProjectsAction.SEARCH)
                ) {
                    searchStyleable.setBackgroundTint(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_themable_neutral_background,
                        ),
                    )
                    searchStyleable.setTopColor(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.button_themable_neutral_top_color,
                        ),
                    )
                    searchStyleable.setDrawableTint(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.button_themable_neutral_top_color,
                        ),
                    )
                } else {
                    searchStyleable.setBackgroundTint(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque,
                        ),
                    )
                    searchStyleable.setTopColor(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color,
                        ),
                    )
                    searchStyleable.setDrawableTint(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color,
                        ),
                    )
                }
            }
            fragment.setButtonVisible(search, showMore)
        }
    }
}
