/*
 * Shows the projects of a ProjectsScreen tab in a vertical list and passes list events back to
 * that tab. onAttach picks the tab from the opening mode and registers this fragment as its
 * listener. onCreate builds the ProjectSection adapter that reports to the same tab, and
 * onCreateView wires that adapter into the RecyclerView. setFilters shows the loading view and
 * sets selection mode, and setLoading rebuilds the adapter data from the tab's projects and then
 * runs the loading holder's pending work. The tab reference exists only between onAttach and
 * onDetach, so every method that uses it must run within that window.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import app.drawer.RefreshHelper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerBuilder
import app.cart.adapter.ProjectSection
import d.a.a.a.b.o2.listitem.SortableItem
import app.configurator3.getFlavorString
import app.controller.NavigationScreen
import app.controller.ProjectListListener
import app.controller.ProjectsScreen
import app.controller2.AppImplementation
import app.drawer.BaseActivity
import app.showcase.BaseContent
import app.showcase.FadeController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Fragment listing the projects of a projects screen, opened either in the drawer or in an
 * activity, and notified of project changes as a ProjectListListener.
 */
class ProjectListFragment : BaseFragment<ProjectListFragment.ProjectViewHolder>(),
    ProjectListListener {

    private var projectController: ProjectsScreen? = null
    private var adapter: ProjectSection? = null
    private var navigationItem: ProjectNavigationItem? = null

    /**
     * Each view is looked up lazily on first access, so none of them may be read before the root
     * view has been inflated.
     */
    class ProjectViewHolder(root: View) : BaseContent(root) {

        val recycler: RecyclerView by lazy {
            findView(R.id.fragment_project_recycler) as RecyclerView
        }
        val emptyView: View by lazy { findView(android.R.id.empty) }

        /**
         * The loading text is set only once, when the FadeController is first created.
         */
        val loadingHolder: FadeController by lazy {
            val text = getFlavorString(R.string.loading)
            FadeController(root.findViewById<View>(R.id.item_loading_layout)).apply {
                (view.findViewById<View>(R.id.item_loading_text) as TextView).text = text
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The drawer opening mode selects the in-drawer projects tab, and every other mode selects
        // the in-activity tab.
        projectController = controller!!.getTab(if (openingMode == BaseFragment.OpeningMode.DRAWER) NavigationScreen.ScreenPlacement.PROJECTS_IN_DRAWER else NavigationScreen.ScreenPlacement.PROJECTS_IN_ACTIVITY) as ProjectsScreen
        if (projectController == null)
            throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")

        // Registering here, before onCreate, lets the tab notify this fragment; onDetach undoes
        // the registration.
        projectController!!.addListener(this)
        if (!projectController!!.isVisible())
            projectController!!.replaceFragment(openingMode)
    }

    override fun onDetach() {
        // The listener must be removed before the reference is cleared, because the !! would throw
        // afterwards.
        projectController!!.removeListener(this)
        projectController = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // This is the same key that newInstance writes; if the fragment was created some other way
        // it stays null, yet setFilters requires it to be non-null.
        navigationItem = args.getParcelable<ProjectNavigationItem>("NAVIGATION_ITEM_KEY")

        // The fragment lifecycle runs onAttach before onCreate, so projectController is already
        // set when the adapter adds it as a listener.
        adapter = ProjectSection(this, sideMargin).apply {
            initialized = true
            listeners.add(projectController!!)
        }
    }

    /**
     * Both of these listener callbacks are accepted and deliberately do nothing.
     */
    override fun onProjectSelected(deletedProject: Project?) {}

    override fun onNoProjects() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateView(inflater, container, savedInstanceState, R.layout.fragment_project_list).apply {
            // The empty view gets the same sideMargin that was passed to the adapter in onCreate,
            // so the two line up horizontally.
            withView(block = {
                recycler.setHasFixedSize(true)
                emptyView.setPadding(
                    sideMargin,
                    emptyView.paddingTop,
                    sideMargin,
                    emptyView.paddingBottom
                )
                val builder = RecyclerBuilder()
                builder.recyclerView = recycler
                builder.adapter = adapter!!
                builder.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
                recycler.layoutManager = builder.layoutManager
                builder.addSpacing(resources.getDimensionPixelOffset(R.dimen.projects_recyclers_itemsmargin))
                builder.setEmptyView(emptyView)
                addRecyclerBuilder(builder)
            })
        }
    }

    /**
     * This is read from resources on every access, and the drawer opening mode uses its own
     * dimension.
     */
    val sideMargin: Int
        get() = resources.getDimensionPixelOffset(if (openingMode == BaseFragment.OpeningMode.DRAWER) R.dimen.projects_side_margin_indrawer else R.dimen.projects_side_margin)

    override fun createViewHolder(root: View): ProjectViewHolder {
        return ProjectViewHolder(root)
    }

    override fun setFilters(vararg refreshables: AppImplementation.MenuSection) {
        // The method acts only when RefreshHelper.shouldRefresh returns true for the PROJECTS
        // section given the passed sections.
        if (RefreshHelper.shouldRefresh(AppImplementation.MenuSection.PROJECTS, false, *refreshables)) {
            withView {
                loadingHolder.showIfEmpty(adapter!!)
            }
            // Selection mode is switched on only for search-result navigation items and is off for
            // every other display mode.
            projectController!!.setSelectionMode(navigationItem!!.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
        }
    }

    override fun setLoading(forSearch: Boolean) {
        // This is captured before updateDataSet, so it records whether the list had rows before
        // this reload.
        val notifying = adapter!!.itemCount > 0
        var items: MutableList<SortableItem<*, *>> = ArrayList()
        for (project: Project in projectController!!.getProjects(forSearch)) {
            items.add(adapter!!.ProjectItem(project))
        }
        // Trailing items are added only when at least one project exists. For 3 projects that
        // gives 5 items in NORMAL mode (3 projects, the position item and the height item) and 4
        // in other modes, while 0 projects gives 0 items.
        if (!items.isEmpty()) {
            if (openingMode === BaseFragment.OpeningMode.NORMAL) {
                val position = controller!!.getCurrentPosition()
                items.add(adapter!!.ProjectItem(false, position))
            }
            val height = resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
            items.add(adapter!!.ProjectItem(true, height))
        }
        adapter!!.updateDataSet(items)
        // Only a list that already had rows gets a change notification, and it covers positions 0
        // up to the new item count.
        if (notifying)
            adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
        withView {
            loadingHolder.runPendingDelayed()
        }
    }

    companion object {

        const val DEFAULT_FLAG: Int = 0

        /**
         * PROJECTS_IN_ACTIVITY maps to the NORMAL opening mode and every other placement maps to
         * DRAWER. The navigation item is stored under the key that onCreate reads.
         */
        @JvmStatic
        fun newInstance(targetedController: NavigationScreen.ScreenPlacement, projectItem: ProjectNavigationItem): ProjectListFragment {
            return ProjectListFragment().apply {
                arguments = Bundle().apply {
                    BaseFragment.putOpeningArgs(
                        this,
                        if (targetedController === NavigationScreen.ScreenPlacement.PROJECTS_IN_ACTIVITY) BaseFragment.OpeningMode.NORMAL else BaseFragment.OpeningMode.DRAWER,
                        null
                    )
                    putParcelable("NAVIGATION_ITEM_KEY", projectItem)
                }
            }
        }
    }

}
