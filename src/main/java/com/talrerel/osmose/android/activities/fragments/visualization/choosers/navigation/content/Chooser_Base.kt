/*
 * A base fragment that shows the contents of a ContentNavigationItem, stored in its arguments,
 * inside a RecyclerView, and that tracks one ShadeChooserScreen tab. onAttach finds and listens to
 * that tab, and onDetach unregisters and clears it. onCreateView inflates the layout, fills the
 * view holder and then hands the recycler to the subclass through configureRecycler.
 * ContentLoader, run through refresh or setFilters, collects the tab's sections for the item. It
 * narrows them to a selected category, passes them to the subclass's prepareItems and posts an
 * ApplyTargetsTask on the main handler. The tab's searchState.isLoaded flag is shared between the
 * loader, hideLoader and onCreateView, and the loader resets it after each run.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import app.catalog.actions.ResourceHelper
import app.chooser.search.content.ApplyTargetsTask
import app.configurator.SceneController
import app.controller.DorraRenScreen
import app.controller.NavigationScreen
import app.controller.ShadeChooserScreen
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection
import app.navigation.content.ContentNavigationItem
import app.dorraren.DorraRen
import app.drawer.RefreshHelper
import app.showcase.BaseContent
import app.showcase.FadeController
import app.view.AccessoryActions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * A fragment displaying the contents of a [ContentNavigationItem] inside a [RecyclerView].
 */
abstract class Chooser_Base(
    private val controllerInstanceKey: NavigationScreen.ScreenPlacement,
) : BaseFragment<Chooser_Base.ChooserViewHolder>(), BaseItemAdapter.DataListener, DorraRenScreen, AccessoryActions {

    /**
     * Deserialized on first access only, from the key written by putNavigationItem, so arguments
     * must be set before the fragment reads navigationItem. requireArguments throws
     * IllegalStateException if none were set.
     */
    private val navigationItemLazy: ContentNavigationItem by lazy {
        requireArguments().getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ContentNavigationItem
    }

    /**
     * Set in onAttach and cleared in onDetach. Callers check it for null so that loading and
     * loader updates do nothing while the fragment is detached.
     */
    var chooserController: ShadeChooserScreen? = null
    val navigationItem: ContentNavigationItem
        get() = navigationItemLazy

    private val loadingMessageLazy: String by lazy { getString(R.string.loading) }
    /**
     * True only when the bottom menu UI is active and the center_part_choosers resource is also
     * true.
     */
    internal val displayCenteredLazy: Boolean by lazy {
        isBottomMenuUi && resources.getBoolean(R.bool.center_part_choosers)
    }
    internal val backButtonSizeLazy: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.navigation_back_button_size)
    }
    private val autoSelecting: Boolean = true

    /**
     * Subclasses return false to stop ContentLoader from loading and posting anything.
     */
    open val isAutoSelecting: Boolean
        get() = autoSelecting

    /**
     * Applied as both the left and the right margin of the content container in onCreateView; 0
     * leaves the layout's margins cleared.
     */
    open val marginOffset: Int
        get() = 0

    abstract val titleText: String
    abstract val adapter: BaseItemAdapter<*>?

    /** Collects the sections of the navigation item and posts them to the view. */
    class ContentLoader(private val base: Chooser_Base) :
        Function1<Chooser_Base.ChooserViewHolder, Unit> {
        val owner: Chooser_Base get() = base

        // Does nothing unless the fragment has an activity, auto-selecting is on and a chooser
        // controller is attached.
        override fun invoke(holder: ChooserViewHolder) {
            if (null != base.activity && base.isAutoSelecting) {
                base.chooserController?.let { controller ->
                    val targets = mutableListOf<Optionable>()
                    val categoryId: Long? = base.navigationItem.categoryId
                    // A negative category id, e.g. -1, sets skipShades. No category is looked up
                    // and no sections or targets are gathered. prepareItems then receives an empty
                    // list and an empty map. A null id is not skipped.
                    val skipShades = (categoryId != null && (0 > categoryId))
                    val selectedCategory =
                        when {
                            skipShades -> {
                                null
                            }
                            else -> base.navigationItem.findCategory(controller.searchState!!)
                        }
                    val itemId = base.navigationItem.itemId
                    val sections = mutableListOf<DorraRen.Section>()
                    val allSections: List<DorraRen.Section> =
                        controller.getItems(
                            itemId,
                            base.navigationItem.displayMode.displaysSearchResults(),
                        )
                    when {
                        (skipShades) -> {
                            null
                        }
                        else -> {
                            // With no selected category, every section is kept. Otherwise only the
                            // section equal to it is kept. Each item of a kept section that has an
                            // Optionable form is added to the targets.
                            allSections.forEach { section ->
                                if (null == selectedCategory || section == selectedCategory) {
                                    sections.add(section)
                                    section.items.forEach { item ->
                                        item.asOptionable()?.let { asOptionable ->
                                            targets.add(asOptionable)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Maps each kept section to the entry its content finds for the navigation
                    // item's id. Sections with no match are left out of the map.
                    val categories =
                        mutableMapOf<DorraRen.Section, DorraRen.Category2>().apply {
                            sections.forEach { section ->
                                if (selectedCategory == null || selectedCategory == section) {
                                    section.content.findById(base.navigationItem.itemIdOrNone())?.let { shade ->
                                        put(section, shade)
                                    }
                                }
                            }
                        }
                    val prepareItemRunnable = base.prepareItems(sections, categories)
                    // After a completed load, the task waits for the system's medium animation
                    // time; otherwise it runs with no delay.
                    val centerDelay =
                        when {
                            controller.searchState!!.isLoaded ->
                                holder.resources
                                    .getInteger(android.R.integer.config_mediumAnimTime)
                                    .toLong()
                            else -> 0L
                        }
                    val fadeOutAction =
                        ApplyTargetsTask(targets, prepareItemRunnable, this, holder)
                    when {
                        0 < centerDelay -> {
                            // The time already passed since startTimeMillis is subtracted. With a
                            // 400 ms animation time and 150 ms passed, the task is posted 250 ms
                            // later. With 500 ms passed, the delay is negative, so it is posted at
                            // once.
                            val delay =
                                centerDelay - (System.currentTimeMillis() - base.startTimeMillis)
                            when {
                                0 < delay -> {
                                    base.mainHandler.postDelayed(fadeOutAction, delay)
                                }
                                else -> {
                                    base.mainHandler.post(fadeOutAction)
                                }
                            }
                        }
                        else -> {
                            base.mainHandler.post(fadeOutAction)
                        }
                    }
                    // Cleared after posting, so a later run without a new load posts with no
                    // delay. hideLoader then depends only on the display mode.
                    controller.searchState!!.isLoaded = false
                }
            }
        }
    }

    abstract fun configureRecycler()

    /**
     * @param sections Sections to display.
     * @param categories Category found for each displayed section.
     */
    abstract fun prepareItems(
        sections: List<DorraRen.Section>,
        categories: Map<DorraRen.Section, DorraRen.Category2>,
    ): () -> Unit

    override fun showLoader() {}

    /**
     * Acts only when a controller is attached and either the item shows search results or the last
     * load has completed. Without shades and with an adapter, the adapter is passed to
     * showIfEmpty; otherwise the loading view is shown.
     */
    override fun hideLoader() {
        withView(fun(it: Chooser_Base.ChooserViewHolder) {
            val chooser = chooserController
            if (
                null != chooser &&
                    (navigationItem.displayMode.displaysSearchResults() ||
                        chooser.searchState!!.isLoaded)
            ) {
                val adapter: BaseItemAdapter<*>? = adapter
                when {
                    !chooser.hasShades() && null != adapter -> {
                        it.loadingView.showIfEmpty(adapter)
                    }
                    else -> {
                        it.loadingView.show()
                    }
                }
            }
        })
    }

    override fun clearSelection() {}

    override fun refresh() {
        // Reloads through the view holder, so the loader runs only while a view exists.
        withView(ContentLoader(this))
    }

    override fun addAccessory(accessory: Accessory) {
        // n/a
    }

    override fun replaceAccessory(configurationInstanceId: Long, accessory: Accessory) {
        // n/a
    }

    override fun removeAccessory(accessory: Accessory) {
        // n/a
    }

    override fun clearAccessories() {
        chooserController?.clearAccessories()
    }

    override fun showAccessoryDetails(newProgress: SceneController.LoadingStep) {
        // n/a
    }

    /**
     * The lateinit views are filled in onCreate2. Reading them before then throws
     * UninitializedPropertyAccessException.
     */
    class ChooserViewHolder(root: View, private val loadingMessage: String) : BaseContent(root) {
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        lateinit var loadingView: FadeController
        lateinit var marginContainer: View
        var placeholderView: View? = null
        var refreshPending = false

        /** Whether the list scrolls sideways (the bottom menu's single row). */
        val scrollable: Boolean
            get() = dataRecycler.layoutManager?.canScrollHorizontally() == true

        override fun onCreate2(savedInstanceState: Bundle?) {
            dataRecycler = findView<RecyclerView>(R.id.fragment_part_chooser_recycler)
            emptyView = findView(R.id.fragment_part_chooser_empty)
            loadingView =
                FadeController(root.findViewById(R.id.item_loading_layout)).also {
                    (it.view.findViewById<View>(R.id.item_loading_text) as TextView).text =
                        loadingMessage
                }
            marginContainer = findView(R.id.fragment_part_chooser_content_container)
        }
    }

    /**
     * Registers with the app controller and with the tab for this screen placement. The tab found
     * is cast to ShadeChooserScreen and kept for use until onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        AppController.getInstance().addListener(this)
        val screen = controller!!.getTab(controllerInstanceKey) as ShadeChooserScreen
        screen.addListener(this)
        chooserController = screen
    }

    /**
     * Removes both listeners before super, the reverse of onAttach, so no callback reaches a
     * detached fragment.
     */
    override fun onDetach() {
        AppController.getInstance().removeListener(this)
        chooserController?.removeListener(this)
        chooserController = null
        super.onDetach()
    }

    override fun createViewHolder(root: View) =
        ChooserViewHolder(root, loadingMessage = loadingMessageLazy)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        var rootView =
            inflater.inflate(R.layout.fragment_part_chooser_content, container, false).also {
                setupViewHolder(it, savedInstanceState)
            }
        // Runs on the newly set up view holder, before the subclass configures the recycler.
        withView(fun(it: Chooser_Base.ChooserViewHolder) {
            // resources config-based layout
            it.emptyView.text = titleText // for when the adapter is empty
            when {
                // In centered mode the recycler wraps its content, so its size changes with the
                // adapter and cannot be marked fixed.
                it.resources.getBoolean(R.bool.center_part_choosers) -> {
                    it.dataRecycler.setHasFixedSize(false)
                    (it.dataRecycler.layoutParams as FrameLayout.LayoutParams).width =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                }
                else -> it.dataRecycler.setHasFixedSize(true)
            }
            // The loading overlay takes its background color from the controller's current tab.
            chooserController?.let { chooser ->
                chooser.getCurrentTab().let { tab ->
                    it.loadingView.view.let { loadingView ->
                        loadingView.setBackgroundColor(
                            ResourceHelper.getColorCompat(loadingView.context, tab)
                        )
                    }
                }
            }
            marginOffset.let { offset ->
                it.marginContainer.apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = offset
                }
                it.marginContainer.apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).rightMargin = offset
                }
            }
        })
        // Called after the view holder is filled, so the subclass can use dataRecycler, emptyView
        // and the resources.
        configureRecycler()

        // Runs only when the search state is known to be filtered; a null controller or search
        // state skips it.
        if (true == chooserController?.searchState?.isFiltered) {
            hideLoader()
        }
        return rootView
    }

    override fun setParts(parts: List<DorraRenItem>) {}

    override fun onDataChanged() {
        chooserController?.onDataChanged()
    }

    override fun setFilters(vararg menuSections: MenuSection) {
        if (RefreshHelper.shouldRefresh(null, false, *menuSections)) {
            // Reloads only if RefreshHelper asks for it and the search state is known to be
            // unfiltered. A null search state skips the reload.
            if (chooserController?.searchState?.isFiltered == false) {
                hideLoader()
                withView(ContentLoader(this))
            }
        }
    }

    companion object {
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"

        /**
         * Writes the item under the same key that navigationItem reads, so this must be called on
         * the arguments bundle before the fragment first reads its navigation item.
         */
        fun putNavigationItem(bundle: Bundle, navigationItem: ContentNavigationItem) {
            bundle.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, navigationItem)
        }
    }
}
