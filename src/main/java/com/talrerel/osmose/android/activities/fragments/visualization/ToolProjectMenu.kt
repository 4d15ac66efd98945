/*
 * Builds the project menu for the current configurator session: a title bar, project input fields
 * and a grid of action buttons. The button set depends on whether the project is saved for the
 * user and on its environment type. configurationSession and menuType are both resolved lazily,
 * and onCreateView reads menuType to pick the column count, title and buttons. MenuHolder owns the
 * views plus a row/column cursor that onCreateView resets before the first button is added.
 * onAttach registers the fragment as an AppController listener and onDetach removes it, so
 * registration follows the attach lifecycle.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.gridlayout.widget.GridLayout
import app.ar.visualization.AddRecapFragmentAction
import app.ar.visualization.ClearEditTextFocusAction
import app.ar.visualization.CloseTitleBar
import app.ar.visualization.FocusLostListener
import app.ar.visualization.ProjectMenuButtonSetup
import app.ar.visualization.ProjectMenuGridSetup
import app.ar.visualization.ProjectSaveAction
import app.catalog.actions.ProjectInputsForm
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.configurator.ConfigurationSession
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.controller.ProjectsScreen as AppProjectController
import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.layouts.TalrerelGridLayout
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Project
import unnamed.ToolProjectMenuClickListener
import unnamed.ToolStartClickListener

/**
 * The fragment reaches its views only through the MenuHolder passed into withView and
 * withReadyView blocks, not through fields of its own.
 */
class ToolProjectMenu : BaseFragment<ToolProjectMenu.MenuHolder>() {
    /**
     * Computed once, on first access; later changes to the project's saved state or environment do
     * not change the menu of this instance. Example: a saved project whose environment is
     * WHITEPAGE_CAPTURE yields EDITION_WHITEPAGE, and the same project unsaved yields CREATION.
     */
    val menuType: MenuType by lazy {
        val project: Project = configurationSession.project
        // Only a project saved for the user gets an edition menu, and the environment type picks
        // which one. A server capture and any other type fall back to the room menu. An unsaved project
        // always gets CREATION.
        if (project.isSavedForUser) when (project.environment().type()) {
            EnvironmentType.USER_CAPTURE -> MenuType.EDITION_CAPTURE
            EnvironmentType.WHITEPAGE_CAPTURE -> MenuType.EDITION_WHITEPAGE
            EnvironmentType.ROOM_3D -> MenuType.EDITION_ROOM
            EnvironmentType.SERVER_CAPTURE -> MenuType.EDITION_ROOM
            else -> MenuType.EDITION_ROOM
        } else MenuType.CREATION
    }

    /**
     * Read from AppController.apiClient on first access; menuType, onCreateView and getProjectData
     * then share this one session object.
     */
    val configurationSession: ConfigurationSession by lazy {
        AppController.apiClient.currentState()
    }

    /**
     * Set in onAttach from the controller's PROJECTS_IN_ACTIVITY tab and used there to show the
     * fragment.
     */
    var projectsScreen: AppProjectController? = null

    override fun createViewHolder(rootView: View): MenuHolder {
        return MenuHolder(rootView)
    }

    /**
     * isEdition is false only for CREATION; onCreateView passes its negation to
     * ProjectInputsForm.addInputFields, so that argument is true only when creating.
     */
    enum class MenuType(internal val isEdition: Boolean) {
        CREATION(false),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
        EDITION_ROOM(true);

        companion object
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        AppController.getInstance().addListener(this)
        // controller must be non-null when the fragment attaches, or the !! throws; the tab is
        // cast to ProjectsScreen, imported here as AppProjectController.
        projectsScreen = controller!!.getTab(NavigationScreen.ScreenPlacement.PROJECTS_IN_ACTIVITY) as AppProjectController
        if (projectsScreen == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement AppProjectController")
        }

        // Runs on every attach and hands openingMode together with this fragment's own
        // childFragmentManager to the projects screen.
        projectsScreen!!.showFragment(openingMode, childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //Start build Menu UI
        val multimeubleAllowed = configurationSession.isMultimeubleAllowed()
        // Example: CREATION gets 1 column and both capture and whitepage edition get 2. Room
        // edition gets 2 only when multimeuble is allowed, otherwise 1.
        val layoutColumns = when (menuType) {
            MenuType.CREATION -> 1
            MenuType.EDITION_CAPTURE, MenuType.EDITION_WHITEPAGE -> 2
            MenuType.EDITION_ROOM -> {
                if (multimeubleAllowed) {
                    2
                } else {
                    1
                }
            }
            else -> throw IllegalArgumentException("Unsuported menu type : $menuType")
        }
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_project_menu_base, container, false)

        //create view holder
        setupViewHolder(rootView, savedInstanceState)

        withView(fun(view: ToolProjectMenu.MenuHolder) {
            // The column count is applied to the grid before any button is created in it.
            view.menuContainer.columnCount = layoutColumns
            var titleRes = DEFAULT_INDEX
            // Creation uses a flavor-dependent string, while all three edition types share the
            // plain edit label.
            val title = when (menuType) {
                MenuType.CREATION -> view.getFlavorString(R.string.create_project)
                MenuType.EDITION_CAPTURE, MenuType.EDITION_ROOM, MenuType.EDITION_WHITEPAGE -> "${getString(R.string.edit)}"
            }
            with(view.titleBar) {
                setContentShown(view.bottomMenu, false)
                setTitle(title, false)
            }
            // An empty project name falls back to the flavored my_project string, which is written
            // into the NAME field once the fields exist.
            var projectNameText = configurationSession.project.name()
            if (projectNameText.isEmpty()) {
                projectNameText = view.getFlavorString(R.string.my_project)
            }

            ProjectInputsForm.addInputFields(
                configurationSession.project,
                view.editTexts,
                view.topInputsContainer,
                !menuType.isEdition,
                FocusLostListener(this@ToolProjectMenu)
            )
            // Needs addInputFields to have run first, since that call fills editTexts; if no NAME
            // field was added, the safe call skips the write.
            view.editTexts[ProjectInputsForm.InputType.NAME]?.setText(projectNameText)
            // Uses controller!! again, so a null controller at this point throws.
            ProjectInputsForm.subscribeToTagSuggestions(
                viewHelper,
                view.context,
                configurationSession.project,
                view.editTexts,
                controller!!
            )
            // The cursor starts at the top-left cell, and columns matches the grid's column count
            // so MenuHolder.advanceCell wraps at the same width.
            view.columns = layoutColumns
            view.row = 0
            view.column = 0

            //addition de tous les boutons du menu
            when (menuType) {
                // Creation shows a single save button spanning all layoutColumns, which is 1 for
                // this type.
                MenuType.CREATION -> view.saveButton = createButton(
                    inflater = inflater,
                    layout = view.menuContainer,
                    iconResId = R.drawable.ic_action_add,
                    textResId = R.string.save,
                    columnSize = layoutColumns,
                    newLine = false
                ).apply { setOnClickListener(ToolProjectMenuClickListener(2, this@ToolProjectMenu)) }
                // Capture edition places verticality and mask first, with applyGrid run on the
                // container between them; the eraser spans layoutColumns (2) so it takes a whole
                // row.
                MenuType.EDITION_CAPTURE -> {
                    view.verticalityButton = createButton(
                        inflater = inflater,
                        layout = view.menuContainer,
                        iconResId = R.drawable.ic_action_verticality,
                        textResId = R.string.correct_verticality,
                        columnSize = 1,
                        newLine = false
                    ).apply { setOnClickListener(ToolStartClickListener.TOOL_VERTICALITY) }
                    applyGrid(view.menuContainer)
                    view.drawingEditor = createButton(
                        inflater = inflater, layout = view.menuContainer,
                        iconResId = R.drawable.ic_action_mask,
                        textResId = R.string.draw_mask,
                        columnSize = 1,
                        newLine = false
                    ).apply { setOnClickListener(ToolStartClickListener.TOOL_DRAWING_ALT2) }
                    // Lines and eraser exist only when the enable_rd_functionnalities resource is
                    // true; otherwise eraserButton stays null and the enable check after the when
                    // does nothing.
                    if (view.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        view.linesButton = createButton(
                            inflater = inflater, layout = view.menuContainer,
                            iconResId = R.drawable.ic_action_lines,
                            textResId = R.string.draw_lines,
                            columnSize = 1,
                            newLine = false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_LINE_EDITOR_ALT) }
                        applyGrid(view.menuContainer)
                        view.eraserButton = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_eraser, R.string.erase, layoutColumns, false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_ERASER_FIX) }
                    }
                }
                // Example: with multimeuble off the grid has 1 column holding duplicate and
                // delete. With it on there are 2 columns holding add, duplicate, reset and delete,
                // with applyGrid run before reset.
                MenuType.EDITION_ROOM -> {
                    if (multimeubleAllowed) {
                        view.addButton = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_add, R.string.new_word, 1, false
                        ).apply { setOnClickListener(ToolProjectMenuClickListener(3, this@ToolProjectMenu)) }
                    }
                    view.duplicateButton = createButton(
                        inflater, view.menuContainer,
                        R.drawable.ic_action_duplicate, R.string.duplicate, 1, false
                    ).apply { setOnClickListener(ToolProjectMenuClickListener(4, this@ToolProjectMenu)) }

                    //le bouton vider n'est proposé qu'en multimeuble
                    if (multimeubleAllowed) {
                        applyGrid(view.menuContainer)
                        view.resetButton = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_reset, R.string.empty, 1, false
                        ).apply { setOnClickListener(ToolProjectMenuClickListener(5, this@ToolProjectMenu)) }
                    }
                    view.deleteButton = createButton(
                        inflater, view.menuContainer,
                        R.drawable.ic_action_delete, R.string.delete, 1, false
                    ).apply { setOnClickListener(ToolProjectMenuClickListener(6, this@ToolProjectMenu)) }
                }
                // Whitepage edition always shows duplicate, delete and change picture, and its
                // duplicate and delete listeners get codes 0 and 1 where room edition uses 4 and
                // 6.
                MenuType.EDITION_WHITEPAGE -> {
                    view.duplicateButton = createButton(
                        inflater, view.menuContainer,
                        R.drawable.ic_action_duplicate, R.string.duplicate, 1, false
                    ).apply { setOnClickListener(ToolProjectMenuClickListener(0, this@ToolProjectMenu)) }
                    view.deleteButton = createButton(
                        inflater, view.menuContainer,
                        R.drawable.ic_action_delete, R.string.delete, 1, false
                    ).apply { setOnClickListener(ToolProjectMenuClickListener(1, this@ToolProjectMenu)) }
                    applyGrid(view.menuContainer)
                    view.whitePageButton = createButton(
                        inflater, view.menuContainer,
                        R.drawable.ic_action_whitepage, R.string.change_picture, 1, false
                    ).apply { setOnClickListener(ToolStartClickListener.TOOL_WHITEPAGE) }
                    // With the flag on, the mask button uses TOOL_DRAWING and lines plus a
                    // full-width eraser follow. With it off, only a mask button using
                    // TOOL_DRAWING_ALT is added.
                    if (view.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        applyGrid(view.menuContainer)
                        view.drawingEditor = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_mask, R.string.draw_mask, 1, false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_DRAWING) }
                        view.linesButton = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_lines, R.string.draw_lines, 1, false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_LINE_EDITOR) }
                        applyGrid(view.menuContainer)
                        view.eraserButton = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_eraser, R.string.erase, layoutColumns, false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_ERASER_FIX_ALT) }
                    } else {
                        view.drawingEditor = createButton(
                            inflater, view.menuContainer,
                            R.drawable.ic_action_mask, R.string.draw_mask, 1, false
                        ).apply { setOnClickListener(ToolStartClickListener.TOOL_DRAWING_ALT) }
                    }
                }
            }
            // The eraser is enabled only when a current base capture exists and its mask is valid;
            // with no capture, isEnabled keeps whatever value the button was created with.
            view.eraserButton?.apply {

                //visibilité du bouton Effacer
                configurationSession.project
                    .environment()
                    .currentBaseCapture()?.let { currentCapture ->
                        isEnabled = currentCapture.mask().isValid
                    }
            }

            //init parts
            inTransaction(AddRecapFragmentAction)
        })
        return rootView
    }

    /**
     * Removes the listener that onAttach added, before the base class detaches.
     */
    override fun onDetach() {
        AppController.getInstance().removeListener(this)
        super.onDetach()
    }

    /**
     * Edit-text focus is cleared and the keyboard hidden before super.onStop, while the views and
     * the activity's focused view are still reachable.
     */
    override fun onStop() {
        //clear selection
        //clear soft keyboard
        withView(ClearEditTextFocusAction)
        ViewUtils.hideKeyboard(requireActivity().currentFocus)

        super.onStop()
    }

    /**
     * Runs ProjectMenuGridSetup on the given grid through withView, between button creations.
     */
    private fun applyGrid(layout: GridLayout) {
        withView(ProjectMenuGridSetup(layout))
    }

    /**
     * columnSize and newLine are forwarded to ProjectMenuButtonSetup unchanged, and withReadyView
     * returns the TalrerelButton it builds.
     */
    private fun createButton(
        inflater: LayoutInflater,
        layout: GridLayout,
        iconResId: Int,
        textResId: Int,
        columnSize: Int,
        newLine: Boolean
    ): TalrerelButton {
        return withReadyView(ProjectMenuButtonSetup(columnSize, newLine, inflater, layout, textResId, iconResId))
    }

    /**
     * Private; outside code reaches it through the companion's newProject.
     */
    private fun addSaveAction(origin: ProjectOrigin) {
        withView(ProjectSaveAction(this, origin))
    }

    /**
     * Holds every menu view and the grid cursor for one inflated root view.
     */
    class MenuHolder(rootView: View) : BaseContent(rootView) {
        /**
         * Grid cursor: columns is the grid width, and row and column give the next cell, reset by
         * onCreateView before the buttons are added.
         */
        var columns = 0
        var row = 0
        var column = 0

        //createUi
        lateinit var menuContainer: TalrerelGridLayout
        lateinit var topInputsContainer: ViewGroup


        //buttons
        lateinit var drawingEditor: View

        /**
         * Nullable because only some menu branches create an eraser. The lateinit buttons below
         * are likewise set only in their own branch, and reading an unset one throws
         * UninitializedPropertyAccessException.
         */
        var eraserButton: View? = null
        lateinit var linesButton: View

        lateinit var verticalityButton: View

        lateinit var whitePageButton: View
        lateinit var saveButton: View
        lateinit var addButton: View
        lateinit var duplicateButton: View
        lateinit var resetButton: View
        lateinit var deleteButton: TalrerelButton


        /**
         * Built on first access from the title view, so findView runs only once the root view is
         * set.
         */
        val titleBar: CloseTitleBar by lazy { CloseTitleBar(findView(R.id.fragment_project_menu_title)) }
        /**
         * Filled by ProjectInputsForm.addInputFields, keyed by input type, and emptied in
         * onRelease.
         */
        val editTexts: HashMap<ProjectInputsForm.InputType, EditText> = HashMap()

        override fun onCreate2(savedInstanceState: Bundle?) {

            // A bottom menu takes the full parent width, while a side menu uses the fixed
            // visualization_project_menu_width dimension; the height always matches the parent.
            root.layoutParams.width = if (bottomMenu) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                resources.getDimensionPixelOffset(R.dimen.visualization_project_menu_width)
            }
            root.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            //regulate internal layout
            menuContainer = findView(R.id.fragment_project_menu_container)
            topInputsContainer = findView(R.id.fragment_project_menu_top_inputs)
            // Both containers get the same color: background_darker for a bottom menu,
            // background_transparent otherwise.
            val backgroundColor = ResourceHelper.getColorCompat(
                context,
                if (bottomMenu) R.color.background_darker
                else R.color.background_transparent
            )
            menuContainer.setBackgroundColor(backgroundColor)
            topInputsContainer.setBackgroundColor(backgroundColor)
            // The title bar's lifecycle is forwarded here, and onRelease mirrors it.
            titleBar.onCreate2(savedInstanceState)
        }

        override fun onRelease() {
            editTexts.clear()
            titleBar.onRelease()
        }

        /**
         * Moves the cursor to the start of the next row when a new row is asked for and the cursor
         * is not already at column 0, or when the span would not fit. && binds tighter than ||.
         * Example: columns=2, column=1, span=2 gives 1+2>2, so column becomes 0 and row goes up by
         * 1. column itself is never advanced here.
         */
        fun advanceCell(span: Int, newRow: Boolean) {
            if (column != 0 && newRow || column + span > columns) {
                column = 0
                row++
            }
        }
    }

    /**
     * Handed to ProjectSaveAction through addSaveAction.
     */
    enum class ProjectOrigin {
        BASIC, DUPLICATE, FROM_SCRATCH
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Starts the save of a new project of [origin] from [menu] (the menu's create buttons). */
        @JvmStatic
        fun newProject(menu: ToolProjectMenu, origin: ProjectOrigin) {
            menu.addSaveAction(origin)
        }

        /** The configurator session [menu] shows the project of. */
        @JvmStatic
        fun getProjectData(menu: ToolProjectMenu): ConfigurationSession = menu.configurationSession
    }
}
