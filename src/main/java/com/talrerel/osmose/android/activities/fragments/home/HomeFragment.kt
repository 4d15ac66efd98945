/*
 * Shows the home screen: a view pager of slides from the HomeScreen controller, plus primary and
 * secondary navigation buttons built from the controller's binding states, with popup and page
 * events passed back to that controller. The controller is fetched in onAttach and set to null in
 * onDetach, so every `homeController!!` in between assumes the fragment is attached. The pager
 * adapter is created in onCreate and refilled with slides in onStart and hideGrid. View work goes
 * through withView, withViewHolder and runOnLayout on the HomeViewBinding made by
 * createViewHolder, and the selected furniture, button state, popup state and arrow icon state are
 * written to the saved bundle.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager as InnersenseViewPager
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.VideoActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.HomeSlidesPagerAdapter
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.showcase.BaseContent
import app.showcase.Showcase
import app.popup.ArrowsController
import app.popup.ItemPopupView.FurnitureItem
import app.popup.ItemPopupView.PopupItem
import app.popup.ItemPopupView.PopupListener
import app.controller.HomeScreen
import app.controller.HomeSlideScreen
import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R
import app.drawer.BaseActivity
import app.home.buttons.BackgroundVisibilityAction
import app.home.buttons.CatalogSlotsAction
import app.home.buttons.FalseSupplier
import app.home.buttons.PhotoPointHolder
import app.home.buttons.FurnitureConsumer
import app.home.buttons.HomeFragmentViewButtons as HomeNavigation
import app.home.buttons.HomeViewBinding
import app.home.buttons.LoadErrorHandler
import app.home.buttons.PagerSwitchAction
import app.home.buttons.RestoreFurnitureRunnable
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import app.data.cached.DataLayerManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Implements HomeSlideScreen for the slide and grid calls from the controller, and PopupListener
 * for the buttons of the point popup.
 */
class HomeFragment : BaseFragment<HomeViewBinding>(), HomeSlideScreen, PopupListener {
    /**
     * Assigned in onAttach from the controller's HOME tab and set to null in onDetach.
     * PageSelectionListener checks it for null, while the other members dereference it with `!!`.
     */
    var homeController: HomeScreen? = null
    /**
     * Created in each onCreate. Its slides list is indexed directly by pager positions in
     * PageSelectionListener and searched with indexOf in showGrid.
     */
    var pagerAdapter: HomeSlidesPagerAdapter? = null
    /**
     * Restored from the bundle under "CURRENT_FURNITURE_TAG" and saved again only when non-null.
     * onPointOfInformation resets it to null before loading another piece.
     */
    var currentFurniture: Furniture? = null

    /**
     * Key passed to viewHelper.replaceWith while furniture for a point of information is loading.
     */
    enum class ScreenKey {
        FURNITURE
    }

    /**
     * Tries three steps in order and stops at the first that takes effect: collapse an expanded
     * button panel, else dismiss the point popup and clear the controller's selected point, else
     * fall back to defaultValue. The fallback handed to withViewHolder runs PagerSwitchAction with
     * FalseSupplier.
     */
    override fun isEnabled(): Boolean {
        return withViewHolder({ withViewHolder(FalseSupplier, PagerSwitchAction(this)) }) { defaultValue -> val binding = this
            var handled = false
            if (binding.buttons.collapse(AnimationMode.ANIMATE)) {
                // Close button popup
                handled = true
            } else if (binding.popup.dismiss(AnimationMode.ANIMATE)) {
                // Close image-point popup
                homeController!!.selectPoint(this@HomeFragment, null)
                handled = true
            } else {
                // Reached only when neither the button panel nor the popup reported a change.
                handled = defaultValue()
            }
            handled
        }
    }

    /**
     * Handles two help keys. For "HOME_SCREEN_VIDEO_ID", VideoActivity starts only if VideoPlayer
     * returns a home video id; with a null id the call falls through to defaultValue. For
     * "HOME_SCREEN_CATALOG_ID", a Showcase is shown in the activity's help container and the
     * method returns true. Any other key goes to defaultValue, and the first lambda delegates to
     * super.matches.
     */
    override fun matches(key: Any): Boolean {
        return withViewHolder(
            { super.matches(key) },
            { defaultValue -> val binding = this
                val videoId: String? =
                    if ("HOME_SCREEN_VIDEO_ID" == key) VideoPlayer.getHomeVideoId(binding.context) else null
                if (videoId != null) {
                    VideoActivity.start(requireActivity(), videoId)
                    return@withViewHolder true
                }
                if ("HOME_SCREEN_CATALOG_ID" == key) {
                    val activity = requireActivity()
                    val layout =
                        if (TalrerelApplication.newUiEnabled) R.layout.showcase_home_new_ui else R.layout.showcase_home
                    // The help container is looked up on the activity, so a host that is not a
                    // BaseActivity throws here.
                    if (activity !is BaseActivity) {
                        throw IllegalArgumentException("Needs a Base Activity to use showcase")
                    }
                    val container = activity.findViewById<ViewGroup>(R.id.activity_base_help_container)
                    // Several children are all removed. With exactly one child whose tag equals
                    // the chosen layout id, nothing new is built; for example, a second request in
                    // the same UI mode returns true at once. A single child with a different tag
                    // is removed and replaced.
                    if (container.childCount > 1) {
                        container.removeAllViews()
                    } else if (container.childCount == 1) {
                        // The same showcase is already displayed
                        if (container[0].tag == layout) {
                            return@withViewHolder true
                        }
                        container.removeAllViews()
                    }
                    // Built from the activity and the layout chosen by newUiEnabled; this code
                    // keeps no reference to the Showcase afterwards.
                    Showcase(
                        activity,
                        layout,
                        R.string.home,
                        R.string.sentence_help_home,
                        "HOME_SCREEN_CATALOG_ID",
                        null
                    )
                    return@withViewHolder true
                }
                defaultValue()
            }
        )
    }

    /**
     * True only in portrait when home_always_use_horizontal_scroll is false. The value is read
     * from resources on each access, so it follows the current configuration.
     */
    val isHorizontalScroll: Boolean
        get() = !isLandscape && !resources.getBoolean(
            R.bool.home_always_use_horizontal_scroll
        )

    /**
     * The scroll mode is fixed into the binding when it is created.
     */
    override fun createViewHolder(root: View): HomeViewBinding {
        return HomeViewBinding(root, isHorizontalScroll)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reads the HOME tab from the base fragment's controller. The `!!` requires that
        // controller to be non-null once super.onAttach returns, and the cast requires the tab to
        // be a HomeScreen.
        homeController = controller!!.getTab(NavigationScreen.ScreenPlacement.HOME) as HomeScreen
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        // Registers this fragment as the controller's slide listener.
        homeController?.setSlideListener(this)
        homeController?.removeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            currentFurniture =
                savedInstanceState.getSerializable("CURRENT_FURNITURE_TAG") as Furniture?
        }

        // With horizontal scroll each page takes 44% of the pager width, so about two pages fit
        // side by side. With 1f one page fills the pager.
        pagerAdapter = HomeSlidesPagerAdapter(childFragmentManager).apply {
            pageWidth = if (isHorizontalScroll) 0.44f else 1f
            notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // setupViewHolder runs before withView and runOnLayout so both work on the same binding.
        return inflater.inflate(R.layout.fragment_home, container, false).also { view ->
            setupViewHolder(view, savedInstanceState)
            withView(fun(binding: HomeViewBinding) {
                val buttons: HomeNavigation = binding.buttons
                val navigationState = homeController!!.state!!.bindingState.bindingType
                // On tablets the primary container width depends on the primary binding type, with
                // SPRINGBOARD using its own dimension, and the secondary container always uses
                // home_containers_width. On phones both containers stretch to MATCH_PARENT.
                if (buttons.isTablet) {
                    buttons.primaryContainer
                        .layoutParams
                        .width = buttons.resources.getDimensionPixelOffset(
                        if (navigationState == HomeScreen.BindingType.SPRINGBOARD
                        ) R.dimen.home_containers_width_springboard
                        else R.dimen.home_containers_width
                    )
                    buttons.secondaryContainer
                        .layoutParams
                        .width = buttons.resources.getDimensionPixelOffset(R.dimen.home_containers_width)
                } else {
                    buttons.primaryContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    buttons.secondaryContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                buttons.dimView.setOnClickListener(View.OnClickListener { binding.onDimClicked() })
                // Keeps up to three pages on each side of the current page attached.
                binding.viewPager.offscreenPageLimit = 3
                binding.viewPager.adapter = pagerAdapter
                // A button counts as visible unless its binding type is INVISIBLE. The primary
                // button reads bindingState and the secondary reads secondaryBindingState.
                val primaryVisible =
                    (homeController!!.state!!.bindingState.bindingType !== HomeScreen.BindingType.INVISIBLE)
                val secondaryVisible =
                    (homeController!!.state!!.secondaryBindingState.bindingType !== HomeScreen.BindingType.INVISIBLE)
                val parent = buttons.primaryButtonParent
                // In portrait, weightSum is 2 when both buttons show and 1 when only one does, so
                // the sum matches the number of visible buttons.
                if (!binding.isLandscape && parent is LinearLayout) {
                    (parent as LinearLayout).weightSum =
                        (if (primaryVisible && secondaryVisible) 2 else 1).toFloat()
                }
                buttons.primaryButton.isEnabled = primaryVisible
                buttons.primaryButton.visibility =
                    if (primaryVisible) View.VISIBLE else View.GONE
                buttons.primaryButton.text = homeController!!.state!!.bindingState.key
                // A hidden button is also disabled and gets a null click listener, so it cannot
                // trigger navigation.
                buttons.primaryButton.setOnClickListener(
                    if (primaryVisible)
                        View.OnClickListener { binding.onPrimaryNavigationClicked() }
                    else null
                )
                buttons.secondaryButton.isEnabled = secondaryVisible
                buttons.secondaryButton.visibility =
                    if (secondaryVisible) View.VISIBLE else View.GONE
                buttons.secondaryButton.text = homeController!!.state!!.secondaryBindingState.key
                buttons.secondaryButton.setOnClickListener(
                    if (secondaryVisible)
                        View.OnClickListener { binding.onSecondaryNavigationClicked() }
                    else null
                )

                val searchEnabled = binding.resources.getBoolean(R.bool.enable_home_search_button)
                // The button starts GONE. When the flag is on, it is made transparent and moved
                // right at once. Then, after 800 ms, it fades in and slides in from the side, both
                // over 400 ms; the equal delay and duration make the two animations run together.
                binding.searchButton.visibility = View.GONE
                if (searchEnabled) {
                    binding.searchButton.alpha = 0f
                    val animationDuration = 400L
                    val hideAnimation =
                        AnimationBuilder(binding.searchButton, AnimationType.TO_THE_RIGHT, null)
                    hideAnimation.setAnimType(AnimationMode.INSTANT)
                    hideAnimation.start()
                    val fadeAnimation =
                        AnimationBuilder(binding.searchButton, AnimationType.ALPHA_IN, null)
                    fadeAnimation.delay = 800L
                    fadeAnimation.duration = animationDuration
                    fadeAnimation.start()
                    val slideAnimation =
                        AnimationBuilder(binding.searchButton, AnimationType.FROM_SIDE_HORIZONTAL, null)
                    slideAnimation.delay = 800L
                    slideAnimation.duration = animationDuration
                    slideAnimation.setInterpolator(FastOutSlowInInterpolator())
                    slideAnimation.start()
                    binding.searchButton.setOnClickListener(
                        View.OnClickListener { this@HomeFragment.launchSearch() }
                    )
                }
            })
            // Wires the page listener to both the binding and the pager, restores the panels, and
            // uses maxButtonHeight to offset the pager, arrows and search button.
            runOnLayout(fun(binding: HomeViewBinding) {
                val pageChangeListener = PageSelectionListener()
                binding.setPageChangeListener(pageChangeListener)
                binding.pager.addOnPageChangeListener(pageChangeListener)
                val buttons = binding.buttons
                val animation = AnimationMode.INSTANT
                // Restores the panels without animation to match buttons.state. DEFAULT_STATE
                // collapses both panels and hides the dim view; each DISPLAY_ state expands one
                // panel, collapses the other and shows the dim view.
                when (buttons.state) {
                    HomeNavigation.HomeFragmentState.DEFAULT_STATE -> {
                        buttons.collapsePrimary(animation)
                        buttons.collapseSecondary(animation)
                        buttons.setDimVisible(false, animation)
                    }
                    HomeNavigation.HomeFragmentState.DISPLAY_SECONDARY -> {
                        buttons.expandSecondary(animation)
                        buttons.collapsePrimary(animation)
                        buttons.setDimVisible(true, animation)
                    }
                    HomeNavigation.HomeFragmentState.DISPLAY_PRIMARY -> {
                        buttons.expandPrimary(animation)
                        buttons.collapseSecondary(animation)
                        buttons.setDimVisible(true, animation)
                    }
                }
                // In portrait the pager's bottom padding equals this height, and the arrow margins
                // add 6 dp converted to pixels; for example, at density 2 with a height of 120 px
                // the margin is 132 px. In every orientation the search container's bottom margin
                // is its dimension plus this height.
                val maxNavigationHeight: Int = binding.buttons.maxButtonHeight
                if (!binding.isLandscape) {
                    // Prevents the fragment from disappearing behind the navigation panel
                    binding.pager.setPadding(
                        binding.pager.paddingLeft,
                        binding.pager.paddingTop,
                        binding.pager.paddingRight,
                        maxNavigationHeight
                    )

                    // Prevent the arrows from hiding behind the navigation panel
                    val bottomMarginDp = 6
                    val bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        bottomMarginDp.toFloat(),
                        binding.context.resources.displayMetrics
                    ).toInt() + maxNavigationHeight
                    (binding.arrows.nextIconView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                        bottomMargin

                    (binding.arrows.previousIconView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                        bottomMargin
                }

                (binding.searchButtonContainer.layoutParams as RelativeLayout.LayoutParams).bottomMargin =
                    (binding.resources.getDimensionPixelOffset(
                        R.dimen.home_search_button_bottom_margin
                    ) + maxNavigationHeight)
                binding.popup.useShadow = true
                // The catalog slots action runs only on a fresh creation and is skipped after a
                // state restore.
                if (savedInstanceState == null) {
                    withView(CatalogSlotsAction(this@HomeFragment))
                }
            })
        }
    }

    /**
     * The controller reference is cleared after the listener calls and before super.onDetach.
     */
    override fun onDetach() {
        if (homeController != null) {
            homeController!!.setListener(this)
            homeController!!.addListener(this)
        }
        homeController = null
        super.onDetach()
    }

    /**
     * The furniture goes in the bundle directly. The button state, popup state and arrow icons are
     * saved inside withView, under "HOME_FRAGMENT_NAVIGATION_STATE_TAG", the popup's own
     * saveState, and the arrows' stateTag respectively.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save selected furniture information
        if (currentFurniture != null) {
            outState.putSerializable("CURRENT_FURNITURE_TAG", currentFurniture)
        }

        // Save selected tab
        withView(fun(binding: HomeViewBinding) {
            val buttons = binding.buttons
            outState.putSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG", buttons.state)
            binding.popup.saveState(outState)
            val arrows: ArrowsController = binding.arrows
            outState.putSerializable(arrows.stateTag, arrows.iconsState)
        })
    }

    override fun onStart() {
        super.onStart()
        // Reloads the controller's current slides into the adapter on each start.
        pagerAdapter!!.updateSlides(homeController!!.state!!.slides)
    }

    /** The home's help, scheduled on start: the controller shows the intro video, then the showcase, once each. */
    override fun showNavigationHelp() {
        homeController!!.onHide()
    }

    /**
     * Reloads the slides first. An empty adapter (count of 0 or less) shows the background;
     * otherwise the background is hidden and the pager goes back to its saved position.
     */
    override fun hideGrid() {
        pagerAdapter!!.updateSlides(homeController!!.state!!.slides)
        when {
            pagerAdapter!!.count <= 0 -> withView(BackgroundVisibilityAction(true))
            else -> {
                withView(BackgroundVisibilityAction(false))
                withView(fun(it: HomeViewBinding) { it.viewPager.applySavedPosition() })
            }
        }
    }

    /**
     * Stops any running auto-scroll and turns auto-scroll off.
     */
    override fun showSlides() {
        withView(fun(binding: HomeViewBinding) {
            val pager = binding.viewPager
            pager.stopAutoScroll()
            pager.setAutoScrollEnabled(false)
        })
    }

    /**
     * GIVE_FOCUS also collapses the button panel with animation. For any type, the pager then
     * moves to the controller's current slide, found by indexOf in the adapter's slides; a null
     * current slide leaves the pager unchanged.
     */
    override fun showGrid(type: HomeSlideGridFragment.UpdateMode?) {
        withView(fun(binding: HomeViewBinding) {
            if (type === HomeSlideGridFragment.UpdateMode.GIVE_FOCUS) {
                binding.buttons.collapse(AnimationMode.ANIMATE)
            }
            val slide = homeController!!.state!!.currentSlide
            if (slide != null) {
                binding.viewPager.currentItem = pagerAdapter!!.slides.indexOf(slide)
            }
        })
    }

    /** The home's search button: opens the catalogue on the choice of a catalogue to search in. */
    private fun launchSearch() {
        CatalogActivity.startCatalog(requireContext(), CatalogItem(CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH))
    }

    /**
     * Clears the selected point with a null source, whereas isEnabled passes this fragment.
     */
    override fun onCloseClicked() {
        homeController!!.selectPoint(null, null)
    }

    override fun onPopupOpened() {
        homeController!!.onPopupOpened()
    }

    /**
     * Runs the same PagerSwitchAction used as the fallback in isEnabled.
     */
    override fun onSlideClicked() {
        withViewHolder(FalseSupplier, PagerSwitchAction(this))
    }

    override fun onVisualizeClicked(item: PopupItem) {
        // The cast means any PopupItem other than FurnitureItem throws ClassCastException here;
        // onInfoClicked has the same requirement.
        homeController!!.showFurniture((item as FurnitureItem).furniture)
    }

    override fun onInfoClicked(item: PopupItem) {
        homeController!!.selectFurniture((item as FurnitureItem).furniture)
    }

    /**
     * A non-null point loads its furniture by id, as a one-element list of Long, from
     * DataLayerManager, delivers the results on the main thread, and runs all of this under
     * replaceWith(ScreenKey.FURNITURE). The success, error and completion handlers each get a
     * separate PhotoPointHolder for this fragment and point. A null point only dismisses the popup
     * with animation.
     */
    override fun onPointOfInformation(pointOfInformation: PhotoPointOfInformation?) {
        if (pointOfInformation != null) {
            this.currentFurniture = null

            val ids: ArrayList<Long> = arrayListOf(pointOfInformation.furnitureId.toLong())
            viewHelper.replaceWith(ScreenKey.FURNITURE) {
                DataLayerManager.instance!!.furnitures
                    .furnituresByIds(ids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        FurnitureConsumer(PhotoPointHolder(this@HomeFragment, pointOfInformation)),
                        LoadErrorHandler(PhotoPointHolder(this@HomeFragment, pointOfInformation)),
                        RestoreFurnitureRunnable(PhotoPointHolder(this@HomeFragment, pointOfInformation))
                    )
            }
        } else {
            withView(fun(binding: HomeViewBinding) { binding.popup.dismiss(AnimationMode.ANIMATE) })
        }
    }

    /**
     * On each selection, binds the adapter's slide at that position to the controller with SILENT
     * mode. Nothing happens when the adapter or the controller is null, as after onDetach.
     */
    inner class PageSelectionListener : InnersenseViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (pagerAdapter != null && homeController != null) {
                homeController!!.bindSlide(
                    this@HomeFragment,
                    pagerAdapter!!.slides[position],
                    HomeSlideGridFragment.UpdateMode.SILENT
                )
            }
        }
    }

    companion object {
        const val placeholderId = 0
    }
}
