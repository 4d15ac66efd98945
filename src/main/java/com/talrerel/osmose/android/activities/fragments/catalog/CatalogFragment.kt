/*
 * Runs a catalog browsing screen inside a tab provided by a navigation controller, with a bottom
 * button bar, an animated search panel and a background child fragment that is swapped as items
 * change. newInstance packs one CatalogItem, a reload flag, a bottom padding and the opening args
 * into the arguments. That item becomes the fallback whenever the controller's item stack has no
 * top. onAttach has to run first: it fetches the CatalogView tab that onCreateView, bindItem and
 * the view holder dereference with !!, registers this fragment as its listener and opens the child
 * container, and onDetach undoes both. bindItem reacts to each new item by picking a background,
 * switching search mode and choosing the toolbar behaviour, while getTitle and SearchFields derive
 * titles and search labels from the current item's catalog.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.server.Category
import app.catalog.child.mappers.BackClickListener
import app.catalog.child.mappers.BackPressHandler
import app.catalog.child.mappers.CanGoBackCheck
import app.catalog.child.mappers.CatalogItemSelectedAction
import app.catalog.child.mappers.FalseSupplier
import app.catalog.child.mappers.ToolbarButtonsUpdater
import app.catalog.actions.AnimationDirection
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.CatalogText
import app.catalog.actions.ViewUtils
import app.showcase.BaseContent as BaseViewHolder
import app.showcase.Showcase
import app.controller.NavigationScreen as Controller
import app.controller.ItemScreen
import app.controller.ItemSink
import app.controller.SearchScreen.ButtonAnimator
import app.controller.SearchScreen.SearchPanel
import app.catalog.view.CatalogHeaderView
import app.catalog.view.CatalogRefresh
import app.catalog.view.CatalogToggleListener
import app.catalog.view.CatalogView
import app.catalog.view.CatalogView.CatalogDisplayMode
import app.drawer.BaseActivity
import app.data.cached.DataLayerManager
import app.datalayer.cached.SearchFieldsProvider
import app.documents.files.DocumentFiles
import app.configurator3.getFlavorString as fragmentString
import app.configurator3.getFlavorString as holderString
import java.util.concurrent.ExecutionException
import kotlin.math.min

class CatalogFragment : BaseFragment<CatalogFragment.BottomBar>(), ItemScreen<CatalogItem>, ItemSink<CatalogItem>, CatalogRefresh, CatalogToggleListener {
    /**
     * Local path of the category background last chosen by bindItem, or null when none applied;
     * onCreate restores it and onSaveInstanceState writes it under the same key.
     */
    private var backgroundUrl: String? = null
    var catalogController: CatalogView? = null

    /**
     * First entry of the argument list (DEFAULT_INDEX 0). newInstance always stores exactly one
     * item, so this is that item. It is read lazily, so the arguments must already be set on first
     * access.
     */
    val defaultItem by lazy {
        getItemList(this)[DEFAULT_INDEX]
    }

    /**
     * Deserialized once from the arguments written by newInstance; accessing it before arguments
     * are set throws from requireArguments.
     */
    private val itemList: ArrayList<CatalogItem> by lazy {
        @Suppress("UNCHECKED_CAST")
        requireArguments().getSerializable("CATALOG_ITEM_KEY") as ArrayList<CatalogItem>
    }

    /**
     * True only when the arguments asked for a reload and the controller's stored hierarchy either
     * is absent or starts at defaultItem; isEmpty reports this value.
     */
    private var reloadState = false
    private var toolbar: CatalogHeaderView? = null

    /**
     * Unchecks the bottom-bar search button through the view holder, leaving the panel and
     * controller state unchanged.
     */
    override fun clearItems() {
        withView { setButtonState(BottomButton.SEARCH, false) }
    }

    override fun createViewHolder(root: View): BottomBar =
        BottomBar(root, searchFields = SearchFields(root))

    /**
     * Delegates refreshing the toolbar buttons for the newly reported item to
     * ToolbarButtonsUpdater, run against the view holder.
     */
    override fun onItem(currentItem: CatalogItem) {
        withView(ToolbarButtonsUpdater(this, currentItem))
    }

    /**
     * Keeps the animated search panel and the controller's SEARCH action in the same state. The
     * keyboard is hidden after both, whether search is being turned on or off.
     */
    fun setSearchMode(enabled: Boolean) {
        withView {
            searchFields.updateVisibility(enabled, AnimationMode.ANIMATE)
            if (enabled) {
                catalogController!!.setButtonState(CatalogView.CatalogAction.SEARCH, true)
            } else {
                catalogController!!.setButtonState(CatalogView.CatalogAction.SEARCH, false)
            }
        }
        ViewUtils.hideKeyboard(requireActivity().currentFocus)
    }

    /**
     * Builds the title for an item from its display mode. Collection and datasheet names longer
     * than short_name_max_length are shortened to their first word when the first space lies
     * within 1..max, and otherwise cut to max characters. For example, with max 10, "Grand Salon
     * Moderne" (19 chars, space at 5) becomes "Grand", and "Bibliothèques Murales" (space at 13)
     * becomes "Bibliothèq". The short flag only matters for datasheets without text.
     */
    fun getTitle(item: CatalogItem, short: Boolean): String {
        val category = item.category
        return when (item.displayMode) {
            CatalogItem.DisplayMode.COLLECTION -> fragmentString(R.string.all)
            CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT, CatalogItem.DisplayMode.BOOKMARKS -> fragmentString(R.string.favorite)
            CatalogItem.DisplayMode.CATALOGS, CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH -> fragmentString(
                R.string.catalogs
            )
            // An empty or missing collection name falls through to the catalog's display name,
            // which requires item.catalog to be non-null. The bare return exits getTitle directly
            // with the shortened name.
            CatalogItem.DisplayMode.SPRINGBOARD, CatalogItem.DisplayMode.ALL_CHILDREN -> item.collection?.name()?.takeIf { it.isNotEmpty() }
                ?.run {
                    val maxLength =
                        requireContext().resources.getInteger(R.integer.short_name_max_length)
                    if (length <= maxLength) return this
                    val cut = indexOf(" ")
                    if (!(1..maxLength).contains(cut)) return substring(
                        0,
                        min(maxLength, length)
                    )
                    substring(0, cut)
                } ?: CatalogText.getCatalogDisplayName(requireContext(), item.catalog!!)
            CatalogItem.DisplayMode.CONTACT_FORM -> {
                category?.name ?: fragmentString(R.string.back)
            }
            // Main-categories items always read "catalogs"; otherwise the category name wins over
            // the catalog name, and the catalog is then required.
            CatalogItem.DisplayMode.DIRECT_CHILDREN -> {
                if (item.itemType === CatalogItem.ItemType.MAIN_CATEGORIES) {
                    getString(R.string.catalogs)
                } else when(category) {
                    null -> CatalogText.getCatalogDisplayName(requireContext(), item.catalog!!)
                    else -> CatalogText.getCategoryDisplayName(requireContext(), category)
                }
            }
            // Precedence: explicit item text first. With no text, a short request gives "".
            // Otherwise the furniture name is shortened by the same rule as above, giving "" when
            // the name is missing or empty and "..." only when the item has no configuration.
            CatalogItem.DisplayMode.DATASHEET -> item.text ?: if (short) {
                ""
            } else item.getConfiguration()?.run {
                val maxLength =
                    requireContext().resources.getInteger(R.integer.short_name_max_length)
                val name = furniture().name()?.takeIf { it.isNotEmpty() }?.run {
                    if (length <= maxLength) return@run this
                    val cut = indexOf(" ")
                    if (!(1..maxLength).contains(cut)) return@run substring(
                        0,
                        min(maxLength, length)
                    )
                    substring(0, cut)
                } ?: return@run ""
                name
            } ?: "..."
            CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS, CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> getString(
                R.string.dimensions
            ).capitalize()
            CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME, CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT -> getString(R.string.doors_count)
            CatalogItem.DisplayMode.SEARCH_RESULTS -> getString(R.string.search)
        }
    }

    /**
     * When search becomes visible, the toolbar title is rebuilt from the top item on the
     * controller's stack (empty if there is none). The header always receives the short title of
     * the current item, which falls back to defaultItem.
     */
    override fun setSearchVisible(show: Boolean) {
        if (show) {
            val item = catalogController!!.searchState.itemsState?.top
            setToolbarTitle(
                SpannableStringBuilder().apply {
                    item?.let { append((CatalogItemSelectedAction(this@CatalogFragment)(it))) }
                }
            )
        }
        toolbar?.setHeaderTitle(
            getCurrentItem(this)?.let { getTitle(it, true) }
        )
    }

    /**
     * Resolves the controller tab targeted by the opening args, registers for its callbacks and
     * keeps its header as the toolbar. Everything later that uses catalogController with !!
     * depends on this having run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        catalogController = controller!!.getTab(targetedController!!) as CatalogView
        if (catalogController == null) {
            val s = requireActivity().localClassName + " must implement CatalogController"
            throw ClassCastException(s)
        }
        toolbar = catalogController!!.getHeader()
        catalogController!!.addListener(this)

        // A requested reload is cancelled when the stored hierarchy starts with an item other than
        // defaultItem. For example, a stack rooted at a different catalog clears reloadState,
        // while a missing items state leaves it true.
        if (arguments != null) {
            reloadState = arguments?.getBoolean("RELOAD_STATE_KEY", false) ?: false
            if (reloadState) {
                val state = catalogController!!.searchState.itemsState
                val hierarchy = state?.hierarchy
                val item: CatalogItem? = if (state != null) hierarchy?.firstOrNull()
                else null
                if (item != null) {
                    if (item != defaultItem) {
                        reloadState = false
                    }
                }
            }
            // The child container is opened only when arguments exist, so a fragment built without
            // newInstance never gets its content.
            catalogController!!.openContainer(
                R.id.fragment_catalog_container,
                openingMode,
                childFragmentManager
            )
        } else {
            reloadState = false
        }
    }

    /**
     * Restores only the background path; the remaining state is rebuilt from arguments and the
     * controller.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString("CATALOG_BACKGROUND_KEY")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_catalog, container, false)
        setupViewHolder(v, savedInstanceState)
        // Extra bottom padding comes from the int newInstance stores under this key and is added
        // to the container's existing XML padding, not substituted for it.
        val padding = requireArguments().getInt("HOME_CATALOG_PADDING_KEY", 0)
        val container: View = v.findViewById(R.id.fragment_catalog_container)
        container.setPadding(
            container.paddingLeft,
            container.paddingTop,
            container.paddingRight,
            container.paddingBottom + padding
        )
        val displayMode = catalogController!!.displayMode
        // In visualization mode, the root spans the parent in simple mode and otherwise takes the
        // fixed visualization_catalog_width.
        if (displayMode == CatalogDisplayMode.VISUALIZATION) {
            val params = v.layoutParams
            params.width =
                if (catalogController!!.searchState.isSimpleMode) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelOffset(
                    R.dimen.visualization_catalog_width
                )
        }
        /**
         * Setup back button
         */
        withView {
            // A replacement-collection default item only gets the lighter background when the
            // clear-background flag is set; every other case uses background_darker.
            val resId = if (resources.getBoolean(R.bool.configurator_catalog_replacement_clear_background)) {
                if (defaultItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) R.color.background else R.color.background_darker
            } else {
                R.color.background_darker
            }
            root.setBackgroundResource(resId)
            getButton(BottomButton.BACK)
                .setOnClickListener(BackClickListener(this@CatalogFragment))
            // The back button and the system back press are routed through the same fragment-level
            // handlers, the latter registered only once the fragment is resumed.
            runWhenResumed(block = BackPressHandler(this@CatalogFragment))
        }
        return v
    }

    /**
     * Mirrors onAttach: unregisters before clearing the reference so the controller stops calling
     * back into a detached fragment.
     */
    override fun onDetach() {
        catalogController!!.removeListener(this)
        catalogController = null
        toolbar = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("CATALOG_BACKGROUND_KEY", backgroundUrl)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns early while detached or when the controller has no item state. Otherwise the
     * background is chosen only if the item's company enables catalog backgrounds, in this order:
     * category photo, then company background, then the bundled drawable. Search mode and toolbar
     * behaviour are applied afterwards in every non-early case.
     */
    override fun bindItem(newItem: CatalogItem, animationType: AnimationDirection?) {
        val catalogController = this.catalogController ?: return
        val state = catalogController.searchState.itemsState ?: return
        val company = newItem.company
        if (company != null && company.isDisplayCatalogBackground) {
            // A category id of -1 is skipped, so that item falls through to the company
            // background.
            val url = newItem.category
                ?.takeIf { it.id() != -1L }
                ?.let(Category::photo)
                ?.let { DocumentFiles.localPath(it.asDocument()) }
            backgroundUrl = url
            if (url != null) {
                CatalogFragmentBackground.showBackground(childFragmentManager, url, animationType)
            } else {
                val companyBackground = company.catalogBackground
                if (companyBackground?.url() != null) {
                    val path = DocumentFiles.localPath(companyBackground.asDocument())
                    CatalogFragmentBackground.showBackground(childFragmentManager, path, animationType)
                } else {
                    val fm = childFragmentManager
                    val f = fm.findFragmentByTag("CatalogFragmentBackgroundTag") as CatalogFragmentBackground?
                    if (f != null) {
                        // Nothing is replaced when the fragment tagged
                        // CatalogFragmentBackgroundTag already shows the bundled drawable, so
                        // repeated binds don't restart the animation.
                        if (R.drawable.catalog_background != (f.arguments?.getInt("IMAGE_ID_KEY", -1) ?: -1)) {
                            // The new fragment takes the colour opposite to the current one:
                            // background becomes background_darker and any other colour becomes
                            // background. Consecutive default backgrounds therefore alternate.
                            val background: CatalogFragmentBackground = if ((f.arguments?.getInt("BACKGROUND_COLOR_KEY", R.color.background)
                                    ?: R.color.background) == R.color.background
                            ) {
                                CatalogFragmentBackground.newInstanceWithImageId(
                                    R.drawable.catalog_background,
                                    R.color.background_darker
                                )
                            } else {
                                CatalogFragmentBackground.newInstanceWithImageId(
                                    R.drawable.catalog_background,
                                    R.color.background
                                )
                            }
                            // commitNow applies the swap synchronously, so the tag lookup on the
                            // next bind already sees the new fragment.
                            CatalogFragmentBackground.withSlideAnimation(animationType, fm.beginTransaction())
                                .replace(R.id.fragment_catalog_background_container, background, "CatalogFragmentBackgroundTag")
                                .commitNow()
                        }
                    } else {
                        // The first default background always starts with R.color.background, so
                        // the alternation above starts from the darker shade.
                        val f = CatalogFragmentBackground.newInstanceWithImageId(
                            R.drawable.catalog_background,
                            R.color.background
                        )
                        CatalogFragmentBackground.withSlideAnimation(animationType, fm.beginTransaction())
                            .add(R.id.fragment_catalog_background_container, f, "CatalogFragmentBackgroundTag")
                            .commitNow()
                    }
                }
            }
        }
        // Search-results items open the search panel and every other mode closes it, before the
        // visibility check below.
        setSearchMode(newItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS)
        if (!catalogController.isSearchVisible()) return
        val fullscreen = catalogController.displayMode === CatalogDisplayMode.FULLSCREEN
        // The drawer icon is shown only in fullscreen mode at the root of the stack and not on a
        // datasheet; every other combination gets a back arrow.
        val behavior = if (fullscreen && state.isAtRoot && newItem.displayMode !== CatalogItem.DisplayMode.DATASHEET) {
            BaseActivity.ToolbarBehavior.DRAWER
        } else {
            BaseActivity.ToolbarBehavior.BACK
        }
        setTopBarBehavior(behavior)
    }

    enum class BottomButton {
        BACK, SEARCH, SEE_ALL
    }

    /**
     * Feeds the generic search panel with the fields of the current item's catalog; each answer is
     * recomputed from the current item at call time.
     */
    inner class SearchFields(root: View) : SearchPanel<FurnitureField, SearchField>(root) {
        /**
         * Re-evaluated on every access, so it always reflects the current item. It needs
         * DataLayerManager.instance and a current item, and a catalog-less item yields an empty
         * field set.
         */
        val fields: FurnitureFields
            get() {
                val dataSource = DataLayerManager.instance!!.furnitures
                val item = getCurrentItem(this@CatalogFragment)!!
                val catalog = item.catalog
                return if (catalog == null)
                    FurnitureFields(emptyList())
                else try {
                    // Loaded through the cache keyed by catalog id, with SearchFieldsProvider as
                    // the loader. A failed load surfaces as IllegalArgumentException carrying the
                    // id and the cause.
                    dataSource.furnitureFieldsCache.getOrLoad(catalog.id, SearchFieldsProvider(dataSource, catalog))
                } catch (e: ExecutionException) {
                    throw IllegalArgumentException("Could not find search fields for catalog " + catalog.id, e)
                }
            }

        override fun isSearchEnabled(): Boolean {
            return true
        }

        override fun isAdvancedAllowed(): Boolean {
            return fields.hasAdvancedSearch()
        }

        override fun getAdvancedFields(): List<FurnitureField> {
            return fields.advancedFields()
        }

        override fun getLabel(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(false)
        }

        override fun getFallbackLabel(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(true)
        }

        /**
         * Primary and secondary values both return the same hint text.
         */
        override fun getPrimaryValue(context: Context, item: FurnitureField): String {
            return getSearchHint(item)
        }

        /**
         * Maps a predefined field to a localized label, or to the catalog's own axis name for the
         * X/Y/Z dimensions. A field without a predefined type yields "". A missing item or
         * catalog, or an unlisted SearchField, throws instead.
         */
        fun getSearchHint(field: FurnitureField): String {
            val item = getCurrentItem(this@CatalogFragment)
            if (item != null) {
                val catalog = item.catalog
                if (catalog != null) {
                    return (field.predefined ?: return "").run {
                        when (this) {
                            SearchField.REFERENCE -> holderString(R.string.reference)
                            SearchField.PROVIDER -> holderString(R.string.provider)
                            SearchField.NAME -> holderString(R.string.name)
                            SearchField.COLLECTION -> holderString(R.string.collection)
                            SearchField.SIMPLE_SEARCH -> holderString(R.string.search)
                            SearchField.DIMENSION_X -> catalog.xDimensionName()
                            SearchField.DIMENSION_Y -> catalog.yDimensionName()
                            SearchField.DIMENSION_Z -> catalog.zDimensionName()
                            else -> throw IllegalArgumentException("Unknown search field : " + (field.predefined as SearchField))
                        }
                    }
                }
            }
            throw IllegalArgumentException("Could not generate hints : no catalog found")
        }

        override fun getSecondaryValue(context: Context, item: FurnitureField): String {
            return getSearchHint(item)
        }

        override fun getSimpleFields(): List<FurnitureField> {
            return fields.simpleFields()
        }

        /**
         * Short layouts give each field two span units, otherwise one.
         */
        override fun getSpan(item: FurnitureField, isShort: Boolean): Int {
            return if (isShort) 2 else 1
        }

        /**
         * Min/max fields need two columns, like every field in the short layout, since they hold a
         * pair of inputs.
         */
        override fun getColumnOffset(item: FurnitureField, isShort: Boolean): Int {
            return if (isShort || item.searchType === FieldSearchType.MINMAX) 2 else 1
        }

    }

    /**
     * View holder for the bottom button bar; it also owns the search panel handed in by
     * createViewHolder.
     */
    inner class BottomBar(root: View, val searchFields: SearchFields) : BaseViewHolder(root) {
        /** The fragment whose bottom bar this is. */
        val fragment: CatalogFragment get() = this@CatalogFragment

        /**
         * Built lazily so that the button views are only looked up once the root exists. Keys are
         * BottomButton values, which getButton and setButtonState pass back to the animator.
         */
        @get:JvmName("buttonAnimator")
        private val buttons by lazy {
            val buttons = HashMap<Enum<*>, View>()
            buttons[BottomButton.BACK] = findView(R.id.fragment_catalog_back_button)
            buttons[BottomButton.SEARCH] = findView(R.id.fragment_catalog_search_button)
            buttons[BottomButton.SEE_ALL] = findView(R.id.fragment_catalog_all_button)
            ButtonAnimator(
                findView(R.id.fragment_catalog_bottom_buttons),
                AnimationType.FROM_SIDE_VERTICAL,
                AnimationType.TO_THE_BOTTOM,
                buttons
            )
        }

        /**
         * Computes simple mode and stores it in the shared search state before initializing the
         * panel, so the panel and onCreateView's width logic read the same flag.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            val catalogController = catalogController!!
            val displayMode: CatalogDisplayMode = catalogController.displayMode
            // Simple mode applies for any one of: visualization display, drawer opening, or a
            // non-tablet device.
            val simpleMode =
                displayMode === CatalogDisplayMode.VISUALIZATION || openingMode === BaseFragment.OpeningMode.DRAWER || !isTablet
            catalogController.searchState.isSimpleMode = simpleMode
            // Search opens as the initial mode only when the fragment was created for search
            // results. The two reset actions are distinguished by their indices 0 and 1.
            val hasSearchMode =
                defaultItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS
            searchFields.onSearchClosed(
                catalogController.searchState.getSearch(),
                catalogController,
                simpleMode,
                hasSearchMode,
                CatalogSearchResetAction(0, this),
                CatalogSearchResetAction(1, this)
            )
            searchFields.onCreate2(savedInstanceState)
            (getButton(BottomButton.BACK) as android.widget.Button).text = null
            (getButton(BottomButton.SEE_ALL) as android.widget.Button).text =
                resources.getString(R.string.view_all_products)
            // The search button shows a text label only in landscape; the back button never has
            // one.
            if (isLandscape) {
                (getButton(BottomButton.SEARCH) as android.widget.Button).text =
                    resources.getString(R.string.search)
            } else {
                (getButton(BottomButton.SEARCH) as android.widget.Button).text = null
            }
        }

        override fun onRelease() {
            searchFields.onRelease()
        }

        fun getButton(button: BottomButton): View {
            return getButtons().getButtonView(button)
        }

        fun setButtonState(button: BottomButton, enabled: Boolean) {
            getButtons().setButtonChecked(button, enabled)
        }

        fun getButtons(): ButtonAnimator {
            return buttons
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Wraps the single item in a list because itemList and defaultItem read an ArrayList. The
         * opening mode is DRAWER exactly when the target placement is in the drawer.
         */
        @JvmStatic
        fun newInstance(
            animationDelay: Int,
            targetController: Controller.ScreenPlacement, reload: Boolean,
            itemsToDisplay: CatalogItem
        ): CatalogFragment {
            val fragment = CatalogFragment()
            val arguments = Bundle()
            val openingMode = if (targetController.isInDrawer) BaseFragment.OpeningMode.DRAWER
            else BaseFragment.OpeningMode.NORMAL
            BaseFragment.putOpeningArgs(arguments, openingMode, targetController)
            arguments.putBoolean("RELOAD_STATE_KEY", reload)
            arguments.putInt("HOME_CATALOG_PADDING_KEY", animationDelay)
            val list = ArrayList<CatalogItem>()
            list.add(itemsToDisplay)
            arguments.putSerializable("CATALOG_ITEM_KEY", list)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Top of the controller's item stack, falling back to defaultItem when detached or when
         * the stack is empty, so it returns null only if defaultItem itself is null.
         */
        @JvmStatic
        fun getCurrentItem(fragment: CatalogFragment): CatalogItem? {
            return fragment.catalogController?.let { it.searchState.itemsState?.top }
                ?: fragment.defaultItem
        }

        @JvmStatic
        fun getItemList(fragment: CatalogFragment): ArrayList<CatalogItem> {
            return fragment.itemList
        }
    }

    /**
     * Reports the reload decision made in onAttach.
     */
    override fun isEmpty(): Boolean {
        return reloadState
    }

    /**
     * Reopens the search panel through the same path as bindItem for search results.
     */
    override fun refresh() {
        withView {
            setSearchMode(true)
        }
    }

    /**
     * Handles the two catalog help keys by showing a showcase overlay and returns true. Any other
     * key is passed to the superclass and returns false, whatever the superclass returns.
     */
    override fun matches(key: Any): Boolean {
        var showcaseId: String? = null
        when (key) {
            "CATALOG_SCREEN_CATEGORY_ID" -> showcaseId = "CATALOG_SCREEN_CATEGORY_ID"
            "CATALOG_SCREEN_FURNITURES_ID" -> showcaseId = "CATALOG_SCREEN_FURNITURES_ID"
        }
        if (showcaseId != null) {
            // The category key shows sentence_help_catalog and the furnitures key shows
            // sentence_help_category.
            val message = if ("CATALOG_SCREEN_CATEGORY_ID" == showcaseId) {
                R.string.sentence_help_catalog
            } else {
                R.string.sentence_help_category
            }
            val activity = requireActivity()
            val layoutRes =
                if (TalrerelApplication.newUiEnabled) R.layout.showcase_catalog_new_ui else R.layout.showcase_catalog
            if (activity !is BaseActivity) {
                throw IllegalArgumentException("Needs a Base Activity to use showcase")
            }
            val container = activity.findViewById<ViewGroup>(R.id.activity_base_help_container)
            // A help container with several children is cleared. A single child whose tag equals
            // the layout id counts as the same overlay already shown, and the call returns without
            // recreating it.
            if (container.childCount > 1) {
                container.removeAllViews()
            } else if (container.childCount == 1) {
                if (container[0].tag == layoutRes) {
                    return true
                }
                container.removeAllViews()
            }
            Showcase(
                activity, layoutRes,
                R.string.catalog, message, showcaseId, null
            )
            return true
        }
        super.matches(key)
        return false
    }

    /**
     * Both checks use the same view-holder call, so isEnabled and handlesBackPress always agree.
     */
    override fun isEnabled(): Boolean = withViewHolder(FalseSupplier, CanGoBackCheck(this))

    override fun handlesBackPress(): Boolean = withViewHolder(FalseSupplier, CanGoBackCheck(this))
}
