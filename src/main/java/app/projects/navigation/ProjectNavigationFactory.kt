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
    listener: ItemScreen,
    managerProvider: FragmentStack.FragmentManagerProvider,
    targetedController: NavigationScreen.ScreenPlacement
    ) :
    FragmentStack(containerId, listener, managerProvider, targetedController) {

    /**
     * The stack item must be a ProjectNavigationItem; any other type fails the cast with a
     * ClassCastException.
     */
    override fun createFragment(stackItem: FragmentStack.StackItem): Fragment {
        val navigationItem = stackItem as ProjectNavigationItem
        return when (navigationItem.displayMode) {
            ProjectNavigationItem.SubMode.LIST_PROJECT_WITH_FOLDER,
            ProjectNavigationItem.SubMode.LIST_PROJECT_DIRECT ->
                ProjectListFragment.newInstance(
                    targetedController,
                    stackItem = navigationItem)

            // Details mode requires a non-null projectId; a null one throws at the non-null
            // assertion.
            ProjectNavigationItem.SubMode.PROJECT_DETAILS ->
                ProjectDetailsFragment.newInstance(
                    targetedController,
                    navigationItem.projectId!!)

            else ->
                throw IllegalArgumentException("Unsupported content type : ${navigationItem.displayMode}")
        }
    }

    /**
     * Builds a tag unique per project, display mode and screen placement, so the same mode on two
     * placements yields distinct keys.
     */
    override fun getKey(stackItem: FragmentStack.StackItem): String {
        val navigationItem = stackItem as ProjectNavigationItem
        val keyBuilder = StringBuilder("NavigationFragmentTag_")
        // With no project the id is skipped, e.g. "NavigationFragmentTag__LIST_PROJECT_DIRECT_"
        // followed by the placement name; with id 42 it reads "NavigationFragmentTag_42_...".
        if (navigationItem.projectId != null) {
            keyBuilder.append(navigationItem.projectId as Long)
        }
        keyBuilder.append("_").append(navigationItem.displayMode.name).append("_")
            .append(targetedController.name)
        return keyBuilder.toString()
    }
}
