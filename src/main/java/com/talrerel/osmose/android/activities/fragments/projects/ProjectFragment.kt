/*
 * Runs the projects screen: it attaches to the ProjectsScreen tab picked by its opening mode,
 * builds a search panel and a weighted bottom bar of action buttons, and shows the current
 * navigation path in the toolbar as a clickable breadcrumb. The order matters: onAttach fetches
 * projectsScreen and registers this fragment as a listener, onCreateView sets up the view holder
 * whose onCreate2 fills the search fields and buttons, and a layout callback then either shows the
 * project list or refreshes. onDetach unregisters and nulls projectsScreen, so the many `!!` reads
 * only hold between attach and detach. Sorting goes through a SortItemsDialog opened by onRefresh,
 * and showError turns a sorting title back into a stored ProjectSorting.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import app.quote.sender.SortItemsDialog
import app.projects.details.tags.ProjectTitleProvider
import app.projects.details.tags.NavigationItemCopier
import app.projects.details.tags.FalseSupplier
import app.projects.details.tags.SearchActiveChecker
import app.projects.details.tags.TagSuggestionsSubscriber
import app.projects.details.tags.ProjectMenuConfigurer
import app.drawer.RefreshHelper
import app.drawer.BaseActivity.ToolbarBehavior
import app.catalog.actions.ViewUtils
import app.catalog.actions.ProjectInputsForm.InputType
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ItemClickSpan
import app.catalog.actions.AnimationDirection as ItemChangeMode
import app.catalog.actions.AnimationMode as ProjectsScreenAnimation
import app.catalog.actions.AnimationType as SlideAnimation
import app.showcase.BaseContent
import app.controller.NavigationScreen.ScreenPlacement
import app.controller.ItemSink
import app.controller.ItemScreen
import app.controller.ProjectsScreen
import app.controller.ProjectsScreen.ProjectsAction
import app.controller.ScreenActions
import app.controller.SearchScreen.ButtonAnimator
import app.controller.SearchScreen.SearchPanel
import app.form.FormErrorListener
import app.configurator3.getFlavorString as localizedString
import app.preferences.AppPreferences
import app.preferences.SortingDefaults
import app.controller2.AppImplementation.MenuSection
import unnamed.BackClickListener
import java.util.ArrayList
import java.util.HashMap

class ProjectFragment :
    BaseFragment<ProjectFragment.ProjectViewHolder>(),
    ScreenActions,
    ItemScreen<ProjectNavigationItem>,
    ItemSink<ProjectNavigationItem>,
    FormErrorListener {
    /**
     * The constant's name is the fragment tag of the sort dialog, which is how onStart finds the
     * dialog again after recreation.
     */
    enum class DialogKey {
        SORT,
    }

    /**
     * Set in onAttach and cleared in onDetach; bindItem returns early when it is null, but most
     * other members dereference it with `!!` and throw outside that window.
     */
    var projectsScreen: ProjectsScreen? = null

    /**
     * Search panel with simple fields only: onCreate2 fills searchFieldsToDisplay before the panel
     * is built, and onFieldsBuilt then indexes the built inputs by InputType.
     */
    inner class SearchFields(
        root: View,
    ) : SearchPanel<ProjectField, SearchField>(root) {
        /**
         * Holds at most the NAME, CUSTOMER, LOGIN and TAGS inputs; PRICE never gets an entry.
         */
        val searchFieldsAsProjectInputs = HashMap<InputType, EditText>()
        val searchFieldsToDisplay = ArrayList<ProjectField>()
        override fun isSearchEnabled(): Boolean = true

        override fun isAdvancedAllowed(): Boolean = false

        /**
         * Clears both collections so that the next onCreate2 adds the fields to an empty list
         * instead of appending duplicates.
         */
        override fun onRelease() {
            super.onRelease()
            searchFieldsAsProjectInputs.clear()
            searchFieldsToDisplay.clear()
        }

        /**
         * Returns the live list, so fields added later in onCreate2 are still seen by the panel.
         */
        override fun getSimpleFields(): List<ProjectField> = searchFieldsToDisplay

        override fun getFallbackLabel(
            context: Context,
            field: ProjectField,
        ) = ""

        /**
         * Five predefined fields have labels; a null or any other predefined value throws
         * IllegalArgumentException.
         */
        override fun getLabel(
            context: Context,
            field: ProjectField,
        ): String =
            when (field.predefined as SearchField?) {
                SearchField.CUSTOMER -> localizedString(R.string.customer)
                SearchField.CUSTOM_TAGS -> localizedString(R.string.keyword)
                SearchField.NAME -> localizedString(R.string.name)
                SearchField.PRICE -> localizedString(R.string.price)
                SearchField.USER_LOGIN -> localizedString(R.string.seller)
                else -> throw IllegalArgumentException("Unknown search field : ${field.predefined as SearchField?}")
            }

        /**
         * A field starts one column further in when a currency is shown: 2 instead of 1.
         */
        override fun getColumnOffset(
            field: ProjectField,
            hasCurrency: Boolean,
        ) = if (hasCurrency) {
            2
        } else {
            1
        }

        /**
         * Subscribes tag suggestions first, then rebuilds the map from scratch, so inputs from an
         * earlier build never remain.
         */
        override fun onFieldsBuilt(values: Map<ProjectField, Array<EditText>>) {
            withView(TagSuggestionsSubscriber(this@ProjectFragment))
            searchFieldsAsProjectInputs.clear()
            values.forEach { (key, value) ->
                val searchField = key.predefined as SearchField?
                if (searchField == null) return@forEach
                when (searchField) {
                    // Only the first EditText of each field is kept; text fields have a single
                    // input.
                    SearchField.NAME -> searchFieldsAsProjectInputs[InputType.NAME] = value[0]
                    SearchField.CUSTOMER -> searchFieldsAsProjectInputs[InputType.CUSTOMER] = value[0]
                    SearchField.USER_LOGIN -> searchFieldsAsProjectInputs[InputType.LOGIN] = value[0]
                    SearchField.CUSTOM_TAGS -> searchFieldsAsProjectInputs[InputType.TAGS] = value[0]
                    else -> Unit
                }
            }
        }

        override fun getAdvancedFields(): List<ProjectField> = emptyList()

        /**
         * Spans two columns when a currency is shown or the field is a min/max range. For example,
         * PRICE is MINMAX and spans 2, while NAME without a currency spans 1.
         */
        override fun getSpan(
            field: ProjectField,
            hasCurrency: Boolean,
        ) = if (!hasCurrency && field.searchType != FieldSearchType.MINMAX) {
            1
        } else {
            2
        }

        override fun getPrimaryValue(
            context: Context,
            field: ProjectField,
        ) = ""

        /**
         * Only PRICE gets a secondary text (the price label); the four text fields get an empty
         * string, and any other value throws.
         */
        override fun getSecondaryValue(
            context: Context,
            field: ProjectField,
        ): String =
            when (field.predefined as SearchField?) {
                SearchField.NAME -> ""
                SearchField.CUSTOMER -> ""
                SearchField.CUSTOM_TAGS -> ""
                SearchField.USER_LOGIN -> ""
                SearchField.PRICE -> localizedString(R.string.price)
                else -> throw IllegalArgumentException("Unknown search field : ${field.predefined as SearchField?}")
            }
    }

    inner class ProjectViewHolder(
        root: View,
        val search: SearchFields,
    ) : BaseContent(root) {
        /**
         * Assigned near the end of onCreate2; bottomButton or setBottomButtonVisible called before
         * that throws UninitializedPropertyAccessException.
         */
        lateinit var bottomButtons: ButtonAnimator

        /** The fragment this holder belongs to. */
        val fragment: ProjectFragment
            get() = this@ProjectFragment

        /**
         * Back navigation is used only when the screen was opened from the drawer.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            val useBackButton = openingMode == OpeningMode.DRAWER
            search.apply {
                // NAME and PRICE always take ids 0 and 1; the optional fields number on from 2.
                searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0L, SearchField.NAME))
                searchFieldsToDisplay.add(ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 1L, SearchField.PRICE))
                // For example, with both flags on, CUSTOMER gets 2, USER_LOGIN 3 and CUSTOM_TAGS
                // 4; with only tags on, CUSTOM_TAGS gets 2.
                var current = 2L
                if (this@ProjectViewHolder.resources.getBoolean(R.bool.enable_project_customer_field)) {
                    searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, current++, SearchField.CUSTOMER))
                    searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, current++, SearchField.USER_LOGIN))
                }
                if (this@ProjectViewHolder.resources.getBoolean(R.bool.enable_project_tags)) {
                    searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, current++, SearchField.CUSTOM_TAGS))
                }
                // Runs after the field list is complete, so the panel sees every field enabled by
                // the resource flags.
                onSearchClosed(
                    projectsScreen!!.searchFactory.getSearch(),
                    projectsScreen!!,
                    useBackButton,
                    false,
                    ProjectFragmentAction(0X0000000, this@ProjectViewHolder),
                    ProjectFragmentAction(0X0000001, this@ProjectViewHolder),
                )
                onCreate2(savedInstanceState)
            }

            val buttons = HashMap<Enum<*>, View>()
            val layout = findView<LinearLayout>(R.id.fragment_project_bottom_buttons)
            val inflater = LayoutInflater.from(context)
            // The bar has 6 weight slots, or 12 on a tablet when the screen is
            // opened as an activity; the spacer gets whatever the buttons leave.
            val totalButtons = if (isTablet) if (targetedController!! == ScreenPlacement.PROJECTS_IN_ACTIVITY) 12 else 6 else 6
            // Starts at 3 and grows by one for each optional button. For example, on a phone with
            // SORT and SEARCH both handled, the count is 5 and the spacer gets weight 6 - 5 = 1;
            // with neither, the spacer gets 3.
            var buttonCount = 3
            layout.weightSum = totalButtons.toFloat()
            // BACK comes from the layout itself and is not inflated, yet it joins the map handed
            // to the animator.
            buttons[ProjectsAction.BACK] = findView(R.id.fragment_project_back_button)
            // DELETE is always added and comes first in the line, so it gets the rounded first
            // corner.
            buttons[ProjectsAction.DELETE] =
                addBottomButton(
                    this@ProjectFragment,
                    inflater,
                    layout,
                    true,
                    false,
                    ProjectsAction.DELETE,
                )
            // SORT is added only when the screen handles it, and always after DELETE.
            if (projectsScreen!!.handleAction(ProjectsAction.SORT)) {
                buttons[ProjectsAction.SORT] =
                    addBottomButton(
                        this@ProjectFragment,
                        inflater,
                        layout,
                        false,
                        false,
                        ProjectsAction.SORT,
                    )
                buttonCount++
            }
            // SEARCH is added last and marked as last of line, so it gets no negative overlap
            // margin.
            if (projectsScreen!!.handleAction(ProjectsAction.SEARCH)) {
                buttons[ProjectsAction.SEARCH] =
                    addBottomButton(
                        this@ProjectFragment,
                        inflater,
                        layout,
                        false,
                        true,
                        ProjectsAction.SEARCH,
                    )
                buttonCount++
            }
            // The animator receives every button in the map, BACK included, and bottomButton later
            // reads views back from it.
            bottomButtons =
                ButtonAnimator(
                    layout,
                    SlideAnimation.FROM_SIDE_VERTICAL,
                    SlideAnimation.TO_THE_BOTTOM,
                    buttons,
                )
            // The spacer takes the weight left free by the buttons
            val spacer = layout.findViewById<View>(R.id.fragment_project_buttons_spacer)
            (spacer.layoutParams as LinearLayout.LayoutParams).weight = (totalButtons - buttonCount).toFloat()
        }

        /**
         * Only the search panel is released; the button views stay with the layout.
         */
        override fun onRelease() {
            search.onRelease()
        }

        fun bottomButton(button: ProjectsAction) = bottomButtons.getButtonView(button)

        fun setBottomButtonVisible(
            button: ProjectsAction,
            visible: Boolean,
        ) {
            // The visibility flag is passed on as the animator's checked state.
            bottomButtons.setButtonChecked(button, visible)
        }
    }

    override fun isEmpty(): Boolean = false

    /**
     * The tab follows the opening mode: DRAWER gives PROJECTS_IN_DRAWER, and every other mode
     * gives PROJECTS_IN_ACTIVITY.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.projectsScreen =
            controller!!.getTab(
                if (openingMode == OpeningMode.DRAWER) ScreenPlacement.PROJECTS_IN_DRAWER else ScreenPlacement.PROJECTS_IN_ACTIVITY,
            ) as ProjectsScreen
        this.projectsScreen
            ?: throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
        // The container is opened in this fragment's child manager before the listener is
        // registered.
        projectsScreen!!.openContainer(R.id.fragment_project_container, openingMode, childFragmentManager)
        projectsScreen!!.addListener(this)
    }

    /**
     * The listener is removed while the reference is still set; nulling first would make the `!!`
     * throw.
     */
    override fun onDetach() {
        projectsScreen!!.removeListener(this)
        projectsScreen = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // A sort dialog restored after recreation is found by its tag and gets this fragment as
        // its listener again.
        val dialog = childFragmentManager.findFragmentByTag(DialogKey.SORT.name) as SortItemsDialog?
        dialog?.listener = this
    }

    override fun createViewHolder(root: View) = ProjectViewHolder(root, SearchFields(root))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_project, container, false)
        setupViewHolder(root, savedInstanceState)
        // BACK and DELETE share BackClickListener and differ only in the code passed, 0 and 1.
        withView {
            (this as ProjectViewHolder)
            bottomButton(ProjectsAction.BACK).setOnClickListener(BackClickListener(0, this@ProjectFragment))
            bottomButton(ProjectsAction.DELETE).setOnClickListener(BackClickListener(1, this@ProjectFragment))
            if (openingMode == OpeningMode.DRAWER) {
                setToolbarTitle(localizedString(R.string.projects))
                setTopBarBehavior(ToolbarBehavior.BACK)
            }
        }
        // Runs once the layout pass is done. If tryClear succeeds (it is told whether state is
        // being restored), the project list is displayed; otherwise the current item is refreshed.
        // The search field values are filled in either way.
        runOnLayout {
            if (projectsScreen!!
                    .searchFactory
                    .itemsState!!
                    .tryClear(savedInstanceState != null)
            ) {
                projectsScreen!!.searchFactory.itemsState?.display(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST))
            } else {
                projectsScreen!!.refreshCurrent()
            }
            (this as ProjectViewHolder).search.fillFieldValues()
        }
        return root
    }

    /**
     * Evaluates the same expression as isEnabled.
     */
    override fun handlesBackPress(): Boolean = withViewHolder(FalseSupplier, SearchActiveChecker(this)) as Boolean

    override fun isEnabled(): Boolean = withViewHolder(FalseSupplier, SearchActiveChecker(this)) as Boolean

    override fun onItem(item: ProjectNavigationItem) {
        withView(ProjectMenuConfigurer(this, item))
    }

    /**
     * Hides the search panel, with animation, when the items are cleared.
     */
    override fun clearItems() {
        withView { (this as ProjectViewHolder).search.updateVisibility(false, ProjectsScreenAnimation.ANIMATE) }
    }

    /**
     * Shows or hides one bottom-bar button view.
     */
    fun setButtonVisible(button: View, visible: Boolean) {
        button.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Nothing changes unless the screen handles SEARCH. Showing search sets the state of each of
     * the three bottom button types to false; hiding it calls refreshCurrent once per type, so
     * three times. The keyboard is hidden in every case.
     */
    fun setSearchVisible(visible: Boolean) {
        withView {
            (this as ProjectViewHolder)
            if (projectsScreen!!.handleAction(ProjectsAction.SEARCH)) {
                search.updateVisibility(
                    visible,
                    ProjectsScreenAnimation.ANIMATE,
                )
                for (button in bottomButtonTypes) {
                    if (visible) {
                        projectsScreen!!.setButtonState(button, false)
                    } else {
                        projectsScreen!!.refreshCurrent()
                    }
                }
            }
        }
        ViewUtils.hideKeyboard(requireActivity().currentFocus)
    }

    override fun onDismiss() {
        // The search panel is shown again when the dialog is dismissed.
        withView { setSearchVisible(true) }
    }

    /**
     * Finds the ProjectSorting whose title equals the given string. A null or unmatched title
     * keeps the default sorting, and the choice is then stored, the cached sorting is invalidated
     * and the projects section is refreshed.
     */
    override fun showError(sorting: String?) {
        val context = requireContext()
        var selected = SortingDefaults.defaultSorting
        for (sort in ProjectSorting.values()) {
            if (sorting == sortingTitle(sort)) {
                selected = sort
                break
            }
        }
        // The ordinal is stored, so reordering the ProjectSorting constants would change what
        // stored values mean.
        AppPreferences.setInt(context, "PROJECT_SORTING", selected.ordinal)
        ItemSorting.invalidateProjectSorting()
        controller!!.refresh(MenuSection.PROJECTS)
    }

    override fun onRefresh() {
        // Does nothing unless the fragment is at least STARTED, so the dialog is never shown while
        // the fragment is stopped.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        val sortTitles: ArrayList<String> =
            Lists.newArrayListWithCapacity(
                ProjectSorting.values().size,
            )
        // Titles are added in enum order, so a title's index in the list equals its sorting's
        // ordinal.
        val sorting = ProjectSorting.values()
        var i = 0
        while (i < sorting.size) {
            sortTitles.add(sortingTitle(sorting[i]))
            i++
        }
        val key = DialogKey.SORT
        val title = getString(R.string.sort).capitalize()
        val positiveText = getString(R.string.validate)
        // Built from the current sorting; indexOf gives -1 if its title is not in the list.
        val selectedItem = sortingTitle(ItemSorting.projectSorting())
        SortItemsDialog()
            .apply {
                arguments =
                    Bundle().apply {
                        putSerializable("DialogKey", key)
                        putBoolean("DestructiveModeKey", false)
                        putString("TitleKey", title)
                        putString("PositiveTextKey", positiveText)
                        putSerializable("SORT_ITEMS_KEY", sortTitles)
                        putInt("SELECTED_ITEM_KEY", sortTitles.indexOf(selectedItem))
                    }
                // This listener is set only here; after recreation onStart sets it again.
                listener = this@ProjectFragment
            }
            .show(childFragmentManager, key.name)
    }

    override fun bindItem(
        item: ProjectNavigationItem,
        extra: ItemChangeMode?,
    ) {
        // Returns quietly when detached or when there is no items state.
        val projectsScreen = this.projectsScreen ?: return
        val searchState = projectsScreen.searchFactory
        val navigationManager = searchState.itemsState ?: return
        val context = requireContext()
        val parentController = this.projectsScreen!!
        val project = this.projectsScreen!!.searchFactory.itemsState!!
        val titleProvider = ProjectTitleProvider(this)
        val itemCopier = NavigationItemCopier
        val color = ResourceHelper.getColorCompat(context, R.color.button_themable_default_top_color)
        val breadcrumb = SpannableStringBuilder()
        // For example, hierarchy [Root, A, B] gives "Root/A/B", with click spans on Root and A
        // that navigate through the parent controller to a copy of that entry.
        project.hierarchy.forEachIndexed { index, entry ->
            if (breadcrumb.isNotEmpty()) breadcrumb.append("/")
            val start = breadcrumb.length
            breadcrumb.append(titleProvider.invoke(entry))

            // Every level but the current one can be clicked to go back to it
            if (index < project.hierarchy.size - 1) {
                breadcrumb.setSpan(
                    ItemClickSpan(parentController, itemCopier(entry), color, color),
                    start,
                    breadcrumb.length,
                    0,
                )
            }
        }
        setToolbarTitle(breadcrumb)
        // The drawer icon is shown only at the root and in NORMAL mode; every other case shows
        // back.
        setTopBarBehavior(
            if (navigationManager.isAtRoot && openingMode == OpeningMode.NORMAL) {
                ToolbarBehavior.DRAWER
            } else {
                ToolbarBehavior.BACK
            },
        )
        // The search panel stays visible only while search results are displayed.
        setSearchVisible(item.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
    }

    /**
     * Maps each of the six sortings to its title; any further sorting throws.
     */
    fun sortingTitle(sort: ProjectSorting): String =
        when (sort) {
            // Each title comes from a string resource, so the comparison in showError holds only
            // within one locale.
            ProjectSorting.DATE -> getString(R.string.sort_by_date)
            ProjectSorting.DATE_INVERSED -> getString(R.string.sort_by_date_inversed)
            ProjectSorting.NAME -> getString(R.string.sort_by_name)
            ProjectSorting.NAME_INVERSED -> getString(R.string.sort_by_name_inversed)
            ProjectSorting.PRICE -> getString(R.string.sort_by_price)
            ProjectSorting.PRICE_INVERSED -> getString(R.string.sort_by_price_inversed)
            else -> throw IllegalArgumentException("Unsupported sorting : $sort")
        }

    /**
     * Rounds the corners with the shared button radius; only the first-of-line flag varies, and
     * the other three flags are always false.
     */
    fun styleButton(
        button: View,
        isFirstOfLine: Boolean,
    ) {
        ViewUtils.setBackgroundCornerRadius(
            button,
            resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
            isFirstOfLine,
            false,
            false,
            false,
        )
    }

    companion object {
        /**
         * The three button types that setSearchVisible walks through, in this order.
         */
        val bottomButtonTypes =
            arrayOf(
                ProjectsAction.DELETE,
                ProjectsAction.SEARCH,
                ProjectsAction.SORT,
            )

        /**
         * PROJECTS_IN_ACTIVITY opens in NORMAL mode; every other placement opens in DRAWER mode.
         * The placement itself is stored too.
         */
        fun newInstance(targetedController: ScreenPlacement): ProjectFragment {
            val result = ProjectFragment()
            val parameters = Bundle()
            BaseFragment.putOpeningArgs(
                parameters,
                if (targetedController == ScreenPlacement.PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER,
                targetedController,
            )
            result.arguments = parameters
            return result
        }

        fun addBottomButton(
            fragment: ProjectFragment,
            inflater: LayoutInflater,
            group: ViewGroup,
            isFirstOfLine: Boolean,
            isLastOfLine: Boolean,
            type: ProjectsAction,
        ): View {
            // The button is added to the group before its type is checked, so an unsupported type
            // throws after the view is already in the bar.
            val button = inflater.inflate(R.layout.item_bottom_menu_icon, group, false) as TalrerelImageButton
            group.addView(button)
            val params = button.layoutParams as LinearLayout.LayoutParams
            // Buttons overlap the next one by 3dp, except the last of the line
            params.rightMargin =
                if (isLastOfLine) {
                    0
                } else {
                    -TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        fragment.requireContext().resources.displayMetrics,
                    ).toInt()
                }
            fragment.styleButton(button, isFirstOfLine)
            // Only DELETE, SEARCH and SORT have icons; any other action throws
            // IllegalArgumentException.
            button.setImageResource(
                when (type) {
                    ProjectsAction.DELETE -> R.drawable.ic_action_delete
                    ProjectsAction.SEARCH -> R.drawable.ic_action_search
                    ProjectsAction.SORT -> R.drawable.ic_action_sort
                    else -> throw IllegalArgumentException("Unsupported button type : $type")
                },
            )
            return button
        }
    }

    /**
     * Tag suggestions are subscribed again only when RefreshHelper says the projects section needs
     * a refresh for the given sections.
     */
    override fun setFilters(vararg refreshables: MenuSection) {
        if (RefreshHelper.shouldRefresh(
                MenuSection.PROJECTS,
                false,
                *refreshables,
            )
        ) {
            withView(TagSuggestionsSubscriber(this))
        }
    }
}
