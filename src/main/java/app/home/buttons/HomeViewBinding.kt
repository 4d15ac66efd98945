/*
 * Binds the home screen's views: the photo pager with its navigation arrows, the navigation
 * buttons, the item popup and the search button. onCreate2 must run first, since it fills the
 * lateinit fields, lays out the arrows for a vertical or horizontal pager and initialises the
 * lazily built arrows, buttons and popup. onRelease later unregisters the page listener and
 * releases those same parts. toggleNavigation reads and writes the buttons' state so that at most
 * one navigation panel is open at a time.
 */
package app.home.buttons

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.viewpager.widget.ViewPager as InnersenseViewPager
import app.catalog.actions.AnimationMode
import app.catalog.actions.ResourceHelper
import app.common.ScalePolicy
import app.configurator3.getRequestOptions
import app.popup.ArrowsController
import app.popup.ItemPopupView
import app.showcase.BaseContent
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager

class HomeViewBinding(root: View, private val vertical: Boolean) : BaseContent(root) {
    /**
     * Assigned in onCreate2; BackgroundLoadListener clears its image with a delay once a home
     * picture loads.
     */
    lateinit var defaultBackground: TalrerelImageView
    lateinit var pager: FixedViewPager
        private set
    lateinit var searchButton: View
        private set
    lateinit var searchButtonContainer: View

    /**
     * Held as a Lazy so creation waits for the first read of descriptionView, which onCreate2
     * performs.
     */
    private val descriptionViewLazy = lazy { HomeFragmentViewButtons(root) }
    private val popupViewLazy = lazy { ItemPopupView(findView(R.id.fragment_home_details_container), "HomeFragmentPopup") }
    @IdRes
    val nextIconId = R.id.fragment_home_next_icon
    @IdRes
    val previousIconId = R.id.fragment_home_previous_icon
    /**
     * Uses the same icon ids that onCreate2 positions, so the controller drives those views.
     */
    private val arrowsView = lazy { ArrowsController("HomeFragmentSliderArrows", root, nextIconId, previousIconId) }

    /**
     * Only the last listener passed to setPageChangeListener is kept, for onRelease to remove.
     * This property's generated setter already takes the JVM name setPageChangeListener, hence the
     * renamed method below.
     */
    var pageChangeListener: InnersenseViewPager.OnPageChangeListener? = null


    override fun onCreate2(savedInstanceState: Bundle?) {
        pager = findView(R.id.fragment_home_photopager)
        val scrollArrowEnabled = resources.getBoolean(R.bool.enable_home_page_arrows)
        pager.setVertical(vertical)
        if (vertical) {
            // The separator margin is applied only in vertical mode; horizontal pages get no
            // margin here.
            pager.setPageMargin(resources.getDimensionPixelOffset(R.dimen.home_pages_separator_size))
        }
        if (!scrollArrowEnabled) {
            pager.arrowsEnabled = false
            pager.albumArrows?.hideIcons(AnimationMode.ANIMATE)
        }
        // Modify icons based on orientation (otherwise depending on config)
        findView<TalrerelImageView>(nextIconId).let { next ->
            val previous = findView<TalrerelImageView>(previousIconId)
            // Vertical: one down arrow centred at the bottom, and the previous icon is removed
            // from its parent.
            if (vertical) {
                (next.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); addRule(RelativeLayout.CENTER_HORIZONTAL) }
                next.setImageResource(R.drawable.ic_arrow_bottom_light)
                (previous.parent as ViewGroup).removeView(previous)

            } else {
                next.setImageResource(R.drawable.ic_arrow_right)
                previous.setImageResource(R.drawable.ic_arrow_left)
                // Horizontal: landscape centres the arrows vertically at the start and end edges,
                // portrait puts both along the bottom.
                if (isLandscape) {
                    (next.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_END); addRule(RelativeLayout.CENTER_VERTICAL) }
                    (previous.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_START); addRule(RelativeLayout.CENTER_VERTICAL) }
                } else {
                    (next.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_END); addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
                    (previous.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_START); addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
                }
            }
        }

        // The controller is initialised before being attached to the pager.
        albumArrows.onCreate2(savedInstanceState)
        pager.albumArrows = albumArrows

        defaultBackground = findView(R.id.fragment_home_default_background)
        // The first reads of these properties build the buttons and popup, then their own setup
        // runs.
        descriptionView.onCreate2(savedInstanceState)
        popupView.onCreate2(savedInstanceState)
        searchButton = findView(R.id.fragment_home_search_button)
        searchButtonContainer = findView(R.id.fragment_home_search_button_container)
    }

    override fun onRelease() {
        // Unregisters only if a listener was set; the pager and arrows are detached before the
        // arrows are released.
        pageChangeListener?.let(pager::removeOnPageChangeListener)
        pager.albumArrows = null
        albumArrows.onRelease()
        descriptionView.onRelease()
        popupView.onRelease()
    }

    val albumArrows by arrowsView

    val descriptionView: HomeFragmentViewButtons by descriptionViewLazy

    val popupView: ItemPopupView by popupViewLazy

    /** The home's navigation buttons; the same as descriptionView. */
    val buttons: HomeFragmentViewButtons
        get() = descriptionView

    /** The photo pager; the same as pager. */
    val viewPager: FixedViewPager
        get() = pager

    /** The pager's arrows; the same as albumArrows. */
    val arrows: ArrowsController
        get() = albumArrows

    /** The item popup; the same as popupView. */
    val popup: ItemPopupView
        get() = popupView

    fun popup(): ItemPopupView = popupView

    /** A tap on the dim view closes the open navigation panel. */
    fun onDimClicked() {
        descriptionView.collapse(AnimationMode.ANIMATE)
    }

    /** The primary button opens its navigation panel, or closes it when it is open. */
    fun onPrimaryNavigationClicked() = toggleNavigation(HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY)

    /** The secondary button opens its navigation panel, or closes it when it is open. */
    fun onSecondaryNavigationClicked() = toggleNavigation(HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY)

    /** At most one panel is open: opening one closes the other, the dim shows while one is open. */
    private fun toggleNavigation(target: HomeFragmentViewButtons.HomeFragmentState) {
        val buttons = descriptionView
        // Clicking the open panel's button closes it; this path does not write the state field
        // itself and leaves that to collapse.
        if (buttons.state == target) {
            buttons.collapse(AnimationMode.ANIMATE)
            return
        }
        // Example: primary open, secondary clicked: collapsePrimary runs, the dim stays,
        // expandSecondary runs, and state becomes DISPLAY_SECONDARY. From DEFAULT_STATE the dim is
        // shown first instead.
        when (buttons.state) {
            HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY -> buttons.collapsePrimary(AnimationMode.ANIMATE)
            HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY -> buttons.collapseSecondary(AnimationMode.ANIMATE)
            HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE -> buttons.setDimVisible(true, AnimationMode.ANIMATE)
        }
        if (target == HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY) {
            buttons.expandPrimary(AnimationMode.ANIMATE)
        } else {
            buttons.expandSecondary(AnimationMode.ANIMATE)
        }
        // Recorded after the animations so the next click compares against the panel now open.
        buttons.state = target
    }

    /** Keeps the listener (onRelease removes it) and registers it on the pager. */
    @JvmName("registerPageChangeListener")
    fun setPageChangeListener(listener: InnersenseViewPager.OnPageChangeListener) {
        // Stored before registering so onRelease can remove this listener later.
        pageChangeListener = listener
        pager.addOnPageChangeListener(listener)
    }

    companion object {
        /**
         * Shared by all instances: centre-crop options scaled by ResourceHelper.memoryScale,
         * exposed to Java as a static field.
         */
        @JvmField
        val glideOptions = getRequestOptions(ScalePolicy.CENTER_CROP).sizeMultiplier(ResourceHelper.memoryScale) as RequestOptions
    }
}
