/*
 * Turns each ProjectNavigationItem pushed on the FragmentStack into a fragment and a string key.
 * Both are chosen from the item's display mode, project id and the targeted screen placement. List
 * and search-result modes share the list fragment, and a single project gets the details fragment.
 * The key keeps items with different ids, modes or placements apart.
 */
package app.projects.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.controller.ItemScreen
import app.controller.NavigationScreen
import app.navigation.FragmentStack
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/**
 * [FragmentStack] for the project navigation screen.
 */
class ProjectNavigationFactory(
    containerId: Int,
    listener: ItemScreen<ProjectNavigationItem>,
    managerProvider: FragmentStack.FragmentManagerProvider,
    targetedController: NavigationScreen.ScreenPlacement
    ) :
    FragmentStack<ProjectNavigationItem>(containerId, listener, managerProvider, targetedController) {

    override fun createFragment(stackItem: ProjectNavigationItem): Fragment {
        return when (stackItem.displayMode) {
            // PROJECT_LIST and SEARCH_RESULT both open ProjectListFragment, which receives the
            // whole item rather than only an id.
            ProjectNavigationItem.DisplayMode.PROJECT_LIST,
            ProjectNavigationItem.DisplayMode.SEARCH_RESULT ->
                ProjectListFragment.newInstance(
                    targetedController,
                    projectItem = stackItem)

            // A single project needs an id, so a SINGLE_PROJECT item with a null projectId throws
            // NullPointerException here; any other display mode reaches the else branch and throws
            // IllegalArgumentException.
            ProjectNavigationItem.DisplayMode.SINGLE_PROJECT ->
                ProjectDetailsFragment.newInstance(
                    targetedController,
                    stackItem.projectId!!)

            else ->
                throw IllegalArgumentException("Unsupported content type : ${stackItem.displayMode}")
        }
    }

    /**
     * Two items with the same id, mode and placement give the same key, and the placement name
     * always ends it.
     */
    override fun getKey(stackItem: ProjectNavigationItem): String {
        val keyBuilder = StringBuilder("NavigationFragmentTag_")
        // With no project the id is skipped, e.g. "NavigationFragmentTag__PROJECT_LIST_"
        // followed by the placement name; with id 42 it reads "NavigationFragmentTag_42_...".
        if (stackItem.projectId != null) {
            keyBuilder.append(stackItem.projectId as Long)
        }
        keyBuilder.append("_").append(stackItem.displayMode.name).append("_")
            .append(targetedController.name)
        return keyBuilder.toString()
    }
}
