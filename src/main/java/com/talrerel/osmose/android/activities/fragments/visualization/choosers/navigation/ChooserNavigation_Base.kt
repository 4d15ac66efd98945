/*
 * Base fragment for one chooser's navigation panel, which holds a search result list and a
 * container for navigation child fragments. onAttach fetches the ShadeChooserScreen tab for
 * controllerInstanceKey, opens its fragment in the container whose id the subclass supplies, and
 * registers as a listener. onCreate then builds the SearchAdapter from that controller, and
 * onCreateView wires the adapter into the search recycler. clear() rebuilds the search items and
 * picks the navigation item to show from the shared searchState. Back presses close an open search
 * panel first, then step the navigation stack back. Most members dereference chooserController
 * with !!, so they only work between onAttach and onDetach.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.drawer.RefreshHelper
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import app.cart.adapter.SearchAdapter
import app.controller.NavigationScreen as Controller
import app.controller.ItemScreen
import app.controller.TextInputScreen
import app.controller.ShadeChooserScreen
import com.talrerel.osmose.android.jcbordelet.R
import app.navigation.content.ContentNavigationItem
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationDirection
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.RecyclerBuilder
import app.showcase.BaseContent
import app.controller2.AppController
import app.controller2.AppImplementation
import app.dorraren.DorraRen
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import app.common.error.AppException
import app.chooser.search.OpenSearch

/**
 * controllerInstanceKey selects which controller tab onAttach casts to ShadeChooserScreen. The
 * class receives text through setText and navigation items through bindItem.
 */
abstract class ChooserNavigation_Base(val controllerInstanceKey: Controller.ScreenPlacement) :
    BaseFragment<ChooserNavigation_Base.SearchViewHolder>(), TextInputScreen, ItemScreen<Any> {
    /**
     * When false, clear() skips rebuilding search items and choosing an item, and shows
     * getManagedContentItem() instead, so a subclass that sets it false must override that method.
     */
    open val manageContent = true
    /**
     * Set in onAttach and reset to null in onDetach; searchState and most methods use it with !!.
     */
    var chooserController: ShadeChooserScreen? = null
    /**
     * Created in onCreate; clear() and onCreateView dereference it with !!, so neither may run
     * before onCreate.
     */
    var adapter: SearchAdapter? = null
    private var isFirstAttach = true

    /**
     * Compared with the navigation stack's top category and with each section group's id in
     * clear().
     */
    abstract val categoryId: Long
    /**
     * Sets a springboard item in clear(), which is kept unless isAllItemsWithSections replaces it
     * or the stack's top matches categoryId.
     */
    abstract val isSpringboardOnly: Boolean
    abstract val isAllItemsWithSections: Boolean
    /**
     * One id used twice: onCreate2 assigns it to the inflated container, and onAttach passes it to
     * openFragment.
     */
    @IdRes
    abstract fun getNavigationContainer(): Int

    /**
     * Rebuilds the search items and displays the navigation item matching this chooser
     */
    override fun clear() {
        runWhenViewPresent(fun(it: ChooserNavigation_Base.SearchViewHolder) {
            if (manageContent) {
                showSearchReset(false)
                var navigationItem: ContentNavigationItem? = null
                var shadeChoices: List<ContentNavigationItem>? = null
                var isCurrentNavigation = false
                // Search items are rebuilt only while search is enabled, and the adapter receives
                // them only when shadeSearch is non-null; otherwise the built list is dropped.
                if (searchState.flags.isEnabled) {
                    val items = searchState.searchItems.mapTo(ArrayList()) { item ->
                        val adapter = this@ChooserNavigation_Base.adapter!!
                        // A MULTIPLE item becomes one header that owns a child per sub-item, each
                        // child pointing back to the header. For example, 3 sub-items give one
                        // list entry holding 3 children. Other types become plain items with no
                        // parent.
                        if (item.type() == SearchItem.SearchItemType.MULTIPLE) {
                            val multipleHeaderContent = SearchAdapter.MultiChoiceHeaderItem(item)
                            val subItems = (item as SearchItemMultiple).subItems()
                            for (multipleSubItem in subItems) {
                                val childItem = adapter.SearchContentItem(multipleSubItem, multipleHeaderContent)
                                multipleHeaderContent.addSubItem(childItem)
                            }
                            multipleHeaderContent
                        } else {
                            adapter.SearchContentItem(item, null)
                        }
                    }
                    val shadeSearch = searchState.shadeSearch
                    if (shadeSearch != null) {
                        adapter!!.setItems(items, shadeSearch)
                    }
                }
                if (isSpringboardOnly) {
                    navigationItem = ContentNavigationItem(ContentNavigationItem.DisplayMode.SPRINGBOARD_ITEMS)
                }
                // This flag takes precedence over the springboard item and any category match, and
                // isCurrentNavigation stays false, so the item is displayed through the animated
                // path.
                if (isAllItemsWithSections) {
                    isCurrentNavigation = false
                    navigationItem = ContentNavigationItem(ContentNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                } else {
                    val top = searchState.itemsState?.top
                    val categoryId = top?.categoryId
                    // The current stack is reused only when its top belongs to this chooser's
                    // category and findItem resolves an item in searchState.
                    if (top != null && categoryId != null && categoryId == this@ChooserNavigation_Base.categoryId) {
                        val currentNavigationCategory = top.findItem(searchState)
                        if (currentNavigationCategory != null) {
                            isCurrentNavigation = true
                            navigationItem = ContentNavigationItem(categoryId, currentNavigationCategory)
                        }
                    }
                    if (navigationItem == null) {
                        // Reached when nothing was matched and no springboard item is set. With no
                        // sections at all, every item is shown with sections.
                        val section = chooserController!!.getItems(null, true)
                        if (section.size == 0) {
                            navigationItem = ContentNavigationItem(ContentNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                        } else {
                            var foundEntry = false
                            // The loop does not break, so if several sections match categoryId the
                            // last one wins. foundEntry becomes true for any section that has a
                            // group, matching or not. With groups 5 and 7 and categoryId 7, item
                            // (1, content) is chosen. With categoryId 9, the result is
                            // ITEMS_OF_CATEGORY with -1.
                            for (i in section.indices) {
                                val sectionCategory = section[i].group
                                if (sectionCategory != null) {
                                    if (sectionCategory.id == this@ChooserNavigation_Base.categoryId) {
                                        // The matching section is selected before its
                                        // currentCategory is read.
                                        AppController.apiClient().dorraRen().selectSection(section[i])
                                        val shadeChoice = section[i].currentCategory
                                        if (shadeChoice != null) {
                                            val categories: MutableList<DorraRen.Category2> = ArrayList()
                                            // Path from the first category down to the selected one
                                            var category: DorraRen.Category2? = section[i].content
                                            // The walk adds each category and descends into the
                                            // first subcategory whose subtree holds the chosen
                                            // entry. It stops on the entry itself, or when no
                                            // subcategory holds it. For A > B > C with C chosen,
                                            // the path is [A, B, C]. If the entry is not under A,
                                            // the path is [A] alone.
                                            while (category != null) {
                                                categories.add(category)
                                                if (category.entryId == shadeChoice.entryId) {
                                                    category = null
                                                } else {
                                                    category = category.subCategories.firstOrNull {
                                                        it.findById(shadeChoice.entryId) != null
                                                    }
                                                }
                                            }
                                            // Each path level becomes an item keyed by the section
                                            // index, so the whole chain can be pushed at once.
                                            shadeChoices = categories.map {
                                                ContentNavigationItem(i.toLong(), it)
                                            }
                                        }
                                        // Set even when shadeChoices was built, but shadeChoices
                                        // takes precedence when displaying below.
                                        navigationItem =
                                            ContentNavigationItem(i.toLong(), section[i].content)
                                    }
                                    foundEntry = true
                                }
                            }
                            // Some section had a group but none matched, which gives -1. The
                            // second branch covers sections that all lack a group.
                            if (foundEntry) {
                                if (navigationItem == null) {
                                    navigationItem = ContentNavigationItem(ContentNavigationItem.DisplayMode.ITEMS_OF_CATEGORY, -1L)
                                }
                            } else if (navigationItem == null) {
                                navigationItem = ContentNavigationItem(ContentNavigationItem.DisplayMode.ITEMS_OF_CATEGORY)
                            }
                        }
                    }
                }
                // isLoaded is reset before the stack changes below.
                searchState.isLoaded = false
                // The full path replaces the stack instantly. A current-category item is pushed
                // only when it differs from the top. Otherwise an animated display runs unless the
                // stack already holds exactly this one item; with two entries and an equal top it
                // still redisplays.
                if (shadeChoices != null) {
                    searchState.itemsState?.displayAll(shadeChoices, AnimationMode.INSTANT, true)
                } else if (isCurrentNavigation) {
                    if (searchState.itemsState?.top != navigationItem) {
                        searchState.itemsState?.display(navigationItem!!)
                    }
                } else {
                    val navigationStack = searchState.itemsState
                    if (navigationStack?.hierarchy?.size != 1 || searchState.itemsState?.top != navigationItem) {
                        searchState.itemsState?.display(navigationItem!!, AnimationMode.ANIMATE)
                    }
                }
            } else {
                searchState.itemsState?.display(getManagedContentItem(), AnimationMode.ANIMATE)
            }
        })
    }

    /**
     * The default throws AppException, so it must be overridden whenever manageContent is false.
     */
    open fun getManagedContentItem(): ContentNavigationItem {
        throw AppException("Manage content is set to $manageContent. If true, this must be overriden")
    }

    /**
     * Forwards the bound navigation item to [selectItem]
     */
    override fun bindItem(item: Any, animType: AnimationDirection?) {
        // The animation direction is ignored. A non-ContentNavigationItem argument throws
        // ClassCastException at the cast.
        selectItem(item as ContentNavigationItem)
    }

    /**
     * Asks the parent container to display the given navigation item
     */
    open fun selectItem(newItem: ContentNavigationItem) {
        // The nullable cast lets a missing parent pass as null, but a parent of another type
        // throws. With no parent, or after detach, the selection is dropped silently.
        val container = parentFragment as Chooser_Container?
        if (container != null && chooserController != null) {
            container.onNavigationItemSelected(this, chooserController!!, newItem)
        }
    }

    override fun setText(searchCountLabel: String) {
        withView {
            searchApplyBtn.text = searchCountLabel
        }
    }

    /**
     * Defaults to false; subclasses override it to report a locked chooser.
     */
    open fun isLocked(): Boolean {
        return false
    }

    /** Whether the chooser's items can be selected; the targets chooser only shows them. */
    open val isSelectable: Boolean
        get() = true

    /** Empty while the navigation stack holds no item. */
    override fun isEmpty(): Boolean = chooserController?.searchState?.itemsState?.hierarchy.isNullOrEmpty()

    /** Removes the navigation's item fragments. */
    override fun clearItems() {
        // Does nothing when detached.
        chooserController?.searchState?.itemsState?.clear()
    }
    /* View */
    /**
     * Holds the views of the search/navigation panel.
     */
    inner class SearchViewHolder(view: View) : BaseContent(view) {
        /**
         * These views are lateinit and set in onCreate2; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var searchContainer: View
        lateinit var searchRecycler: RecyclerView
        lateinit var searchApplyBtn: TextView
        lateinit var searchResetBtn: View
        lateinit var navigationContainer: View

        override fun onCreate2(savedInstanceState: Bundle?) {
            searchContainer = findView(R.id.fragment_part_chooser_search)
            searchRecycler = findView(R.id.fragment_part_chooser_search_recycler)
            searchApplyBtn = findView(R.id.fragment_part_chooser_search_apply)
            searchResetBtn = findView(R.id.fragment_part_chooser_search_reset)
            navigationContainer = findView(R.id.fragment_part_chooser_navigation_container)
            // The inflated container takes the id given by the subclass. It must match the id
            // passed to openFragment in onAttach so child fragments land in it.
            navigationContainer.id = getNavigationContainer()
        }

        fun animateNavigation(open: Boolean, animationType: AnimationMode) {
            // Fades the navigation container in or out; the mode chooses an instant or an animated
            // change.
            AnimationBuilder(navigationContainer, if (open) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT).setAnimType(animationType).start()
        }
    }

    /** Without a view there is nothing to go back from. */
    class NavigationBackDefault(private val navigation: ChooserNavigation_Base) : () -> Boolean {
        override fun invoke(): Boolean = false
    }

    /**
     * Goes back one step: an open search panel is closed first, otherwise the navigation goes one
     * level up; at the root the default decides.
     */
    class NavigationBackAction(private val navigation: ChooserNavigation_Base) :
        (ChooserNavigation_Base.SearchViewHolder, () -> Boolean) -> Boolean {
        override fun invoke(holder: ChooserNavigation_Base.SearchViewHolder, defaultValue: () -> Boolean): Boolean {
            // An open search panel is closed with animation and consumes the back press, whereas
            // isEnabled closes it without animation.
            if (navigation.searchState.flags.isOpen) {
                navigation.toggleSearchPanel(false, true)
                return true
            }
            // defaultValue is invoked only when goBack returns false or there is no stack.
            return navigation.searchState.itemsState?.goBack() == true || defaultValue()
        }
    }

    override fun createViewHolder(view: View): SearchViewHolder {
        return SearchViewHolder(view)
    }

    /**
     * The order matters: openFragment receives the isFirstAttach value before it is cleared.
     * controller is dereferenced with !! here, so a missing controller throws even though the line
     * before tolerates null. A tab that is not a ShadeChooserScreen throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller?.addListener(this)
        chooserController = controller!!.getTab(controllerInstanceKey) as ShadeChooserScreen
        chooserController!!.openFragment(getNavigationContainer(), childFragmentManager, isFirstAttach)
        // Only the first attach of this instance passes true to openFragment. Later re-attaches
        // pass false.
        isFirstAttach = false
        chooserController!!.addListener(this)
    }

    /**
     * Both listeners are removed and chooserController is cleared before super; after this,
     * searchState throws.
     */
    override fun onDetach() {
        controller?.removeListener(this)
        if (null != chooserController) chooserController!!.removeListener(this)
        chooserController = null
        super.onDetach()
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onItemsUpdated() {}
    /**
     * Refreshes the chooser when the part chooser selection or the configurable price changed.
     */
    override fun setFilters(vararg refreshables: AppImplementation.MenuSection) {
        // Nothing is refreshed while the search state is filtered, or once the fragment is
        // detached.
        if (null != chooserController && !searchState.isFiltered) {
            if (RefreshHelper.shouldRefresh(
                    AppImplementation.MenuSection.PART_CHOOSER_SELECTION,
                    true,
                    *refreshables
            )) {
                chooserController!!.partChoosers
            }
            if (RefreshHelper
                    .shouldRefresh(AppImplementation.MenuSection.PRICE_CONFIGURABLE, false, *refreshables)) {
                // The shades are hidden when the configurable price section is among the refreshed
                // sections.
                chooserController!!.hideShades()
            }
        }
    }

    override fun isEnabled(): Boolean {
        // Returns false when there is no view. An open search panel is closed and true is
        // returned. Otherwise the navigation goes one level back: false at its root or when there
        // is no navigation stack, so the back key goes on to the chooser.
        return withViewHolder({ false }) {
            // The panel closes without animation, unlike NavigationBackAction, which animates.
            if (searchState.flags.isOpen) {
                toggleSearchPanel(false, false)
                return@withViewHolder true
            } else {
                return@withViewHolder searchState.itemsState?.goBack() ?: false
            }
        } as Boolean
    }

    /**
     * Inflates the panel, sets up the search recycler and shows the navigation container
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        // Relies on onAttach having set chooserController. onOpened is called before anything is
        // inflated.
        chooserController!!.onOpened()
        val view: View = layoutInflater.inflate(R.layout.fragment_part_chooser_navigation, viewGroup, false)
        // The view holder is created here, so the withView block below can reach searchRecycler.
        setupViewHolder(view, savedInstanceState)
        withView {
            val list: RecyclerView = this.searchRecycler
            val adapter: SearchAdapter = this@ChooserNavigation_Base.adapter!!
            // The grid starts with one column, and setSpanCount switches it to two on tablets.
            val layoutManager = GridLayoutManager(list.context, 1, RecyclerView.VERTICAL, false)
            val builder: RecyclerBuilder = RecyclerBuilder().setRecyclerView(list)
                .setAdapter(adapter)
                .setLayoutManager(layoutManager)
            builder.setBigSpans(
                R.layout.item_search_multichoice,
                R.layout.item_search_separator,
                R.layout.item_search_string
            )
            builder.setSpanCount(if (isTablet) 2 else 1)
            addRecyclerBuilder(builder)
            this@ChooserNavigation_Base.adapter!!.setStickyHeaders(true)
            // The navigation container's fade-in is deferred through runOnLayout.
            runOnLayout {
                animateNavigation(true, AnimationMode.ANIMATE)
            }
        }
        // The navigation opens with its search panel closed and shows its parts.
        runWhenViewPresent(OpenSearch(this))
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android calls onAttach before onCreate, so chooserController is already set when the
        // adapter is built.
        adapter = SearchAdapter(this, chooserController!!)
    }

    /**
     * Shows or hides the search panel, the navigation container taking the opposite state
     */
    fun toggleSearchPanel(open: Boolean, animate: Boolean) {
        withView {
            // The search container switches visibility at once, while the navigation container
            // fades to the opposite state.
            searchContainer.visibility = if (open) View.VISIBLE else View.GONE
            animateNavigation(!open, if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
        }
    }

    /**
     * clear() calls this with false to hide the reset button.
     */
    private fun showSearchReset(visible: Boolean) {
        withView {
            searchResetBtn.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both !! operators throw NullPointerException when the fragment is detached or the controller
     * has no search state.
     */
    val searchState: ShadeChooserScreen.ShadeSearchState
        get() = chooserController!!.searchState!!

    companion object {
        const val NONE = 0
    }
}
