package app.controller

import androidx.fragment.app.FragmentManager
import app.listener.ProjectItemListener
import app.project.capture.ProjectActions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Project list screen, with its actions typed by ProjectsAction.
 */
interface ProjectsScreen : SearchScreen<ProjectNavigationItem, ProjectsScreen.ProjectsAction>, ProjectItemListener {
    /** Handle [action]. */
    fun handleAction(action: ProjectsAction): Boolean

    /** Registers [listener] (a screen showing the projects) for the screen's events. */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** Show projects. */
    fun reset()

    /** Open [project]. */
    fun openProject(project: ProjectNavigationItem)

    /** Select [project]. */
    fun selectProject(project: Project, selected: Boolean)

    /** Delete [item]. */
    fun removeItem(item: ProjectNavigationItem)

    /** Set selection mode. */
    fun setSelectionMode(selectionMode: Boolean)

    /**
     * Shows the projects fragment through the given manager in the given opening mode.
     */
    fun showFragment(mode: BaseFragment.OpeningMode, manager: FragmentManager)
    /**
     * Replaces the current fragment, using the given opening mode.
     */
    fun replaceFragment(mode: BaseFragment.OpeningMode)
    
    /** Get projects in the specified selection [status]. */
    fun getProjects(status: Boolean): Collection<Project>
    
    /** Refresh the projects data. */
    fun refresh()

    /** Opens the projects screen in [openingMode]. */
    fun onOpened(openingMode: BaseFragment.OpeningMode)

    /** Shows the current screen's fragment in [containerId]. */
    fun openContainer(containerId: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager?)

    /** Refreshes the currently shown page. */
    fun refreshCurrent()

    /** All possible actions. */
    enum class ProjectsAction { BACK, DELETE, SEARCH, SORT }

    /** Projects search factory. */
    class ProjectSearchFactory : SearchScreen.SearchStateHolder<ProjectNavigationItem, ProjectsAction, ProjectSearch>() {
        // region Overridden methods -------------------------------------------------------------------------------------

        override fun createSearch(): ProjectSearch {
            // Each call builds a fresh ProjectSearch, so earlier search state is never carried
            // over.
            return ProjectSearch()
        }

        // endregion
    }

    /** Access to the [ProjectActions] object. */
    val searchController: ProjectActions

    /** [ProjectSearchFactory] instance. */
    val searchFactory: ProjectSearchFactory
}
