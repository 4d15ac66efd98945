/*
 * Makes a fresh ProjectNavigationItem from just the given item's display mode and project id;
 * nothing else is copied across.
 */
package app.projects.details.tags

import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem

object NavigationItemCopier : (ProjectNavigationItem) -> ProjectNavigationItem {
    override fun invoke(navigationItem: ProjectNavigationItem): ProjectNavigationItem =
        ProjectNavigationItem(displayMode = navigationItem.displayMode, projectId = navigationItem.projectId)
}
