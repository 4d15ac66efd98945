/*
 * Returns whether it handled the call. When the search panel is shown and the current project
 * search is activated, it hides the panel and returns true. Otherwise it returns the items state's
 * goBack result, or false when there is no items state.
 */
package app.projects.details.tags

import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectViewHolder
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

class SearchActiveChecker(
    val fragment: ProjectFragment,
) : (ProjectViewHolder, () -> Boolean) -> Boolean {
    override fun invoke(
        holder: ProjectViewHolder,
        action: () -> Boolean,
    ): Boolean =
        when (
            holder.search
                .isShown &&
                (fragment.projectsScreen!!.searchFactory.getSearch() as ProjectSearch).isActivated
        ) {
            true -> {
                fragment.setSearchVisible(false)
                true
            }
            false -> fragment.projectsScreen!!.searchFactory.itemsState?.goBack() ?: false
        }
}
