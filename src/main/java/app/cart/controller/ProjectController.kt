/*
 * Drives the projects screen. It keeps the full project list and the search results, moves the
 * navigation stack between list, search-result and single-project items, and asks for confirmation
 * before deleting or emptying projects. Navigation requests are ignored unless the controller is
 * ready and the activity's navigation is unlocked. Confirmation dialogs are looked up again by
 * tags built from ProjectDialogType: onPause detaches their confirm callbacks, and onStart
 * dismisses any dialog still open. Project loads run through tasks.launch into a ProjectHolder,
 * and bindItem turns the displayed item into BACK, DELETE, SEARCH and SORT button states before
 * passing the item to the screen listeners.
 */
package app.cart.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import app.catalog.actions.AnimationDirection
import androidx.fragment.app.FragmentManager
import app.common.Pair2
import app.configurator3.getFlavorString as flavorString
import app.controller.ItemScreen
import app.controller.ItemSink
import app.controller.NavigationScreen
import app.controller.ProjectsScreen
import app.controller.ProjectsScreen.ProjectsAction
import app.controller2.AppController.Companion.NULL_INSTANCE
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog as LogLinesWriter
import app.crash.report.ProjectLog as ProjectDescriber
import app.controller.ProjectsScreen.ProjectSearchFactory
import app.controller.ScreenActions
import app.controller.SearchScreen.SearchStateHolder
import app.configuration.loading.ProjectData
import app.configurator2.ConfiguratorLoader
import app.data.cached.DataLayerManager
import app.controller.ProjectListListener
import app.project.capture.ProjectActions
import app.projects.navigation.ProjectNavigationFactory
import app.quote.sender.ConfirmationDialogFragment as ConfirmDialog
import app.quote.sender.MessageDialog
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import java.util.ArrayList
import java.util.HashSet

class ProjectController(
    instanceKey: NavigationScreen.ScreenPlacement
) : ProjectProvider(instanceKey), ProjectsScreen {

    /**
     * setSelectionMode launches its project load under this key.
     */
    enum class ProjectDataSource {
        DATA
    }

    enum class ProjectDialogType {
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY;

        /**
         * Prefixes the type name and passes it through keyFor, so onPause and onStart find a
         * dialog by the same tag it was shown with.
         */
        fun tag(controller: ActivityFragmentBase): String {
            return controller.keyFor("ProjectControllerDialog-" + name)
        }
    }

    /**
     * Listeners are split by interface. Being sets, adding the same listener twice keeps only one
     * entry.
     */
    class ProjectListeners {
        val clickListeners = HashSet<ScreenActions>()
        val projectListeners = HashSet<ProjectListListener>()
    }

    val listeners = ProjectListeners()

    /**
     * Read by getProjects and bindItem for PROJECT_LIST mode; it starts out empty.
     */
    var projectList: Collection<Project> = ArrayList()

    /**
     * The SEARCH_RESULT counterpart of projectList; getProjects(true) returns it.
     */
    var searchResults: Collection<Project> = ArrayList()

    /**
     * Confirm callback for the delete-all dialog. Positive launches a REMOVE task over a
     * ProjectsSection of this controller, negative does nothing, and any other button is only
     * logged.
     */
    val deleteAllListener: (DialogInterface, Int) -> Unit = { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                // nothing to do on cancel
            }

            DialogInterface.BUTTON_POSITIVE ->
                tasks.launch(ProjectTask.REMOVE, ProjectsLoader(ProjectsSection(this)))

            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * The project waiting for single-delete confirmation. onProjectDeleted sets it; cancel and
     * restoreSearchState clear it.
     */
    var selectedProject: Project? = null
    val deleteSingleListener: (DialogInterface, Int) -> Unit = { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                selectedProject = null
            }

            DialogInterface.BUTTON_POSITIVE -> {
                // Copied to a local so the mutable property can be smart-cast; the field stays set
                // after the task is launched.
                val project = selectedProject
                if (project != null) {
                    tasks.launch(ProjectTask.REMOVE, ProjectLoader(project, this))
                }
            }

            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * Holds a copy of the project and the flag given to selectProject until the empty dialog is
     * answered. Cancel clears it, while confirm leaves it set.
     */
    var projectToEmpty: Pair2<Project, Boolean>? = null
    val emptyListener: (DialogInterface, Int) -> Unit = { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                projectToEmpty = null
            }

            DialogInterface.BUTTON_POSITIVE ->{
                if (projectToEmpty != null) {
                    NULL_INSTANCE.projectActions.emptyProject(
                        projectToEmpty!!.first,
                        projectToEmpty!!.second
                    )
                }
            }

            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * SEARCH and SORT depend on boolean resources; every other action returns true. For example,
     * if enable_project_sort is false, SORT returns false, and bindItem keeps SORT off even when
     * projects exist.
     */
    override fun handleAction(button: ProjectsAction): Boolean {
        when (button) {
            ProjectsAction.SEARCH -> return getBoolean(R.bool.enable_project_search)
            ProjectsAction.SORT -> return getBoolean(R.bool.enable_project_sort)
            else -> {}
        }
        return true
    }

    override val searchController: ProjectActions
        get() = NULL_INSTANCE.projectActions

    /**
     * Returns the stack to the project list. Nothing happens when the controller is not ready,
     * navigation is locked, or itemsState is null.
     */
    override fun reset() {
        if (ready && !activity!!.isNavigationLocked()) {
            val stack = searchFactory.itemsState
            stack?.display(
                ProjectNavigationItem(
                    ProjectNavigationItem.DisplayMode.PROJECT_LIST
                )
            )
        }
    }

    override fun openProject(origin: ProjectNavigationItem) {
        if (ready && !activity!!.isNavigationLocked()) {
            // Coming from a search-result item, every click listener is dismissed. From any other
            // item, a search-result item is pushed instead.
            if (origin.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT) {
                for (listener in listeners.clickListeners) {
                    listener.onDismiss()
                }
            } else {
                val stack = searchFactory.itemsState
                stack?.display(
                    ProjectNavigationItem(
                        ProjectNavigationItem.DisplayMode.SEARCH_RESULT
                    )
                )
            }
        }
    }

    override fun selectProject(project: Project, flag: Boolean) {
        // Only the dialog is opened here. The project is emptied later, in emptyListener, and only
        // on the positive button.
        projectToEmpty = Pair2(project.copy(), flag)
        val dialog = MessageDialog.Factory.newInstance(
            true,
            flavorString(R.string.empty),
            flavorString(R.string.sentence_empty_project_warning),
            flavorString(R.string.empty)
        )
        dialog.onConfirm = emptyListener
        dialog.show(activity!!.supportFragmentManager, ProjectDialogType.EMPTY.tag(this))
    }

    override fun onProjectOpened(project: Project, position: Int) {
        // On failure, log lines describing the project are gathered and added before the DISPLAYED
        // error report is shown. An exception while gathering them is swallowed so that the error
        // still reaches the user.
        ConfiguratorLoader.openProject(tasks, Consumer<Throwable> { throwable ->
            val host = activity!!
            val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
            val writer = LogLinesWriter(ProjectDescriber(project))
            try {
                val lines = ArrayList<String>()
                writer.invoke(lines)
                NULL_INSTANCE.addLogLines(lines)
            } catch (e: Throwable) {
                // failures while logging are ignored
            }
            host.showError(event)
        }, project)
    }

    override fun removeItem(origin: ProjectNavigationItem) {
        if (ready && !activity!!.isNavigationLocked()) {
            // A SINGLE_PROJECT origin triggers no refresh.
            if (origin.displayMode != ProjectNavigationItem.DisplayMode.SINGLE_PROJECT) {
                for (listener in listeners.clickListeners) {
                    listener.onRefresh()
                }
            }
        }
    }

    /**
     * With searching on, a load runs only when the current search is activated; the `!!` throws if
     * there is no search. With searching off, every project is loaded with a null search. Results
     * are observed on the main thread.
     */
    override fun setSelectionMode(searching: Boolean) {
        val actions = ArrayList<ProjectsAction>()
        val projectsObservable =
            if (searching) {
                if ((searchFactory.getSearch()!! as ProjectSearch).isActivated) {
                    (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData)
                        .searchProjects(
                            true,
                            searchFactory.getSearch() as ProjectSearch?
                        )
                } else {
                    // Example: searching is true but the search is inactive. Then ProjectCollector
                    // receives nothing, and ProjectsUpdateAction runs at once on completion.
                    Flowable.empty()
                }
            } else {
                (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData)
                    .searchProjects(true, null)
            }
        // The subscription is made inside the task launched under DATA, with one ProjectHolder
        // shared by the item, error and completion callbacks.
        tasks.launch(
            ProjectDataSource.DATA
        ) {
            val holder = ProjectHolder(this, searching)
            projectsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProjectCollector(holder),
                    ErrorDisplayConsumer(holder),
                    ProjectsUpdateAction(holder)
                )
        }
    }

    /**
     * navigationController must be the ProjectSearchFactory that createNavigationController
     * builds; any other type throws ClassCastException.
     */
    override val searchFactory: ProjectSearchFactory
        get() = navigationController as ProjectSearchFactory

    override fun showFragment(openingMode: BaseFragment.OpeningMode, manager: FragmentManager) {
        openContainer(View.NO_ID, openingMode, manager)
    }

    override fun onPause() {
        // Clears onConfirm on every dialog still attached, so a button pressed after the pause no
        // longer calls back into this controller. This runs before super.onPause.
        for (type in ProjectDialogType.values()) {
            val fragment = activity!!.supportFragmentManager.findFragmentByTag(type.tag(this)) as ConfirmDialog?
            if (fragment != null) {
                fragment.onConfirm = null
            }
        }
        super.onPause()
    }

    override fun onProjectDeleted(project: Project, position: Int) {
        // The project is only recorded here. Deletion waits for the positive button in
        // deleteSingleListener.
        selectedProject = project
        val dialog = MessageDialog.Factory.newInstance(
            true,
            flavorString(R.string.delete),
            flavorString(R.string.sentence_delete_project_warning),
            flavorString(R.string.delete)
        )
        dialog.onConfirm = deleteSingleListener
        dialog.show(activity!!.supportFragmentManager, ProjectDialogType.DELETE_SINGLE.tag(this))
    }

    override fun removeListener(listener: Any) {
        // Removes the listener from both sets whatever its type; removing an absent listener has
        // no effect.
        listeners.clickListeners.remove(listener)
        listeners.projectListeners.remove(listener)
        super.removeListener(listener)
    }

    override fun onOpened(openingMode: BaseFragment.OpeningMode) {
        openContainer(View.NO_ID, openingMode, null)
    }

    /** Shows the screen's fragment again in [mode]: it opens the screen. */
    override fun replaceFragment(mode: BaseFragment.OpeningMode) = onOpened(mode)

    override fun addListener(listener: Any) {
        // An object that implements both interfaces goes into both sets, and every listener is
        // also passed to super.
        if (listener is ScreenActions) {
            listeners.clickListeners.add(listener)
        }
        if (listener is ProjectListListener) {
            listeners.projectListeners.add(listener)
        }
        super.addListener(listener)
    }

    override fun createNavigationController(): SearchStateHolder<ProjectNavigationItem, ProjectsAction, *> {
        return ProjectSearchFactory()
    }

    override fun onOpened() {
        // Installs a new navigation factory bound to the current containerId. Until this runs,
        // itemsState may be null, and the display calls above then do nothing.
        searchFactory.itemsState = ProjectNavigationFactory(
            containerId,
            this,
            this, instanceKey
        )
    }

    override fun restoreSearchState(savedState: Bundle) {
        // The bundle is ignored and nothing is saved in saveSearchState, so pending targets are
        // simply dropped. onStart dismisses the dialogs that pointed at them.
        selectedProject = null
        projectToEmpty = null
    }

    override fun getProjects(searchMode: Boolean): Collection<Project> {
        return if (searchMode) searchResults else projectList
    }

    /**
     * Re-enables the navigation stack, then dismisses any of the three confirmation dialogs that
     * is still showing.
     */
    override fun onStart() {
        val stack = navigationController.itemsState
        stack?.enabled = true
        var fragment = activity!!.supportFragmentManager.findFragmentByTag(
            ProjectDialogType.DELETE_ALL.tag(
                this
            )
        ) as MessageDialog?
        fragment?.dismiss()
        fragment = activity!!.supportFragmentManager.findFragmentByTag(
            ProjectDialogType.DELETE_SINGLE.tag(
                this
            )
        ) as MessageDialog?
        fragment?.dismiss()
        fragment = activity!!.supportFragmentManager.findFragmentByTag(
            ProjectDialogType.EMPTY.tag(this)
        ) as MessageDialog?
        fragment?.dismiss()
    }

    /**
     * Only acts when the controller is ready. Example: SEARCH_RESULT with three results gives BACK
     * on, DELETE off, SEARCH on (if the resource allows) and pinned, and SORT on (if its resource
     * allows). PROJECT_LIST with no projects turns all four off.
     */
    override fun bindItem(selected: ProjectNavigationItem, direction: AnimationDirection?) {
        val item = selected as ProjectNavigationItem
        if (ready) {
            val displayMode = item.displayMode
            searchFactory.buttonStates.setRawState(
                ProjectsAction.BACK,
                displayMode !== ProjectNavigationItem.DisplayMode.PROJECT_LIST
            )
            val projectViewState = displayMode === ProjectNavigationItem.DisplayMode.PROJECT_LIST
            val searchState = displayMode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT
            // && binds tighter than ||, so each mode is checked only against its own collection.
            val hasProjects =
                projectViewState && !projectList.isEmpty() || searchState && !searchResults.isEmpty()
            searchFactory.buttonStates.setRawState(
                ProjectsAction.DELETE,
                displayMode === ProjectNavigationItem.DisplayMode.PROJECT_LIST && hasProjects
            )
            searchFactory.buttonStates.setRawState(
                ProjectsAction.SEARCH,
                handleAction(ProjectsAction.SEARCH) && (searchState || hasProjects)
            )
            searchFactory.buttonStates
                .setPinned(
                    ProjectsAction.SEARCH,
                    item.displayMode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT
                )
            searchFactory.buttonStates.setRawState(
                ProjectsAction.SORT,
                handleAction(ProjectsAction.SORT) && hasProjects
            )
            // The screens showing the projects set their buttons from these states.
            for (listener in screenListeners.toList()) {
                // Iterating over a copy lets a listener add or remove listeners during the call.
                // Listeners that are not ItemSinks are skipped by the safe cast.
                @Suppress("UNCHECKED_CAST")
                (listener as? ItemSink<ProjectNavigationItem>)?.onItem(item)
            }
        }
    }

    override fun refresh() {
        // Deletion only happens if deleteAllListener receives the positive button.
        val dialog = MessageDialog.Factory.newInstance(
            true,
            flavorString(R.string.delete),
            flavorString(R.string.delete_all_project_confirmation),
            flavorString(R.string.delete)
        )
        dialog.onConfirm = deleteAllListener
        dialog.show(activity!!.supportFragmentManager, ProjectDialogType.DELETE_ALL.tag(this))
    }

    override fun onProjectRenamed(project: Project, position: Int) {
        if (ready && !activity!!.isNavigationLocked()) {
            val stack = searchFactory.itemsState
            // Pushes a single-project item that carries the project's id.
            stack?.display(
                ProjectNavigationItem(
                    ProjectNavigationItem.DisplayMode.SINGLE_PROJECT,
                    project.id()
                )
            )
        }
    }

    override fun saveSearchState(outState: Bundle) {}

    /** The screens showing the projects take the title and search panel of the item now on top. */
    override fun onNavigationChanged(newNavigation: ArrayList<ProjectNavigationItem>) {
        // An empty navigation binds nothing. Otherwise only the top item is bound, with no
        // animation direction.
        val top = newNavigation.lastOrNull() ?: return
        for (listener in screenListeners.toList()) {
            @Suppress("UNCHECKED_CAST")
            (listener as? ItemScreen<ProjectNavigationItem>)?.bindItem(top, null)
        }
    }

}
