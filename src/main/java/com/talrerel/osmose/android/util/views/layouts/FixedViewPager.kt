package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.customview.view.AbsSavedState
import androidx.viewpager.widget.ViewPager as InnersenseViewPager
import androidx.viewpager.widget.PagerAdapter
import app.catalog.actions.AnimationMode
import app.catalog.actions.ViewUtils
import app.popup.ArrowsController
import app.popup.ArrowsController.ArrowsListener
import app.popup.ArrowsController.IconsState
import app.ui.buttons.actions.PagerResetAction
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

class FixedViewPager(pContext: Context, pAttrs: AttributeSet) : InnersenseViewPager(pContext, pAttrs), ArrowsListener {
    /**
     * Flag that defines whether there is something to swipe to.
     */
    private var scrollable = false

    // Loop auto-scrolling.
    private var attached = false
    private var loopRequested = false
    private var autoScrolling = false
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /** @return the currently set album view. */
    var albumArrows: ArrowsController? = null
        /**
         * @param pAlbumView the album view.
         */
        set(pAlbumView) {
            field = pAlbumView
            if (pAlbumView != null) {
                val nextIconView = pAlbumView.nextIconView
                nextIconView?.setOnClickListener { onNext() }
                val previousIconView = pAlbumView.previousIconView
                previousIconView?.setOnClickListener { onPrevious() }
                when (pAlbumView.iconsState) {
                    IconsState.ALL_ICONS -> {
                        pAlbumView.showPreviousIcon(AnimationMode.INSTANT)
                        pAlbumView.showNextIcon(AnimationMode.INSTANT)
                    }
                    IconsState.NEXT_ICON -> {
                        pAlbumView.hidePreviousIcon(AnimationMode.INSTANT)
                        pAlbumView.showNextIcon(AnimationMode.INSTANT)
                    }
                    IconsState.PREVIOUS_ICON -> {
                        pAlbumView.showPreviousIcon(AnimationMode.INSTANT)
                        pAlbumView.hideNextIcon(AnimationMode.INSTANT)
                    }
                    IconsState.NO_ICONS -> {
                        pAlbumView.hidePreviousIcon(AnimationMode.INSTANT)
                        pAlbumView.hideNextIcon(AnimationMode.INSTANT)
                    }
                }
            }
        }

    /** Scroller associated with the pager. */
    private val scroller: DurationScroller = DurationScroller(context, DecelerateInterpolator())

    // Arrows.
    var arrowsEnabled = true

    /** Moves to the next page while the pager is shown; posted by the auto-scroll timer. */
    private val onShown: () -> Unit = ShowIfShownAction()

    /**
     * Observer used to detect content changes.
     *
     * Used to enable scrolling between pages only if there is
     * something to do so.
     */
    private inner class PageObserver internal constructor() : DataSetObserver() {
        /** The adapter seen on the last change. */
        private var lastAdapter: PagerAdapter? = null

        /** @see DataSetObserver#onChanged() */
        override fun onChanged() {
            super.onChanged()
            lastAdapter = adapter
            // Scrolling is possible only when the pages together fill at least one pager width.
            // For example, 3 pages at width 0.25 give 0.75, so there is nothing to swipe to.
            scrollable = (
                lastAdapter != null &&
                    lastAdapter!!.count != 0 &&
                    lastAdapter!!.getPageWidth(0) * lastAdapter!!.count >= 1f
            )
        }
    }

    /** Tracks page changes to update the arrows and the saved position. */
    private inner class PageListener : OnPageChangeListener {
        /** @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int) */
        override fun onPageScrolled(pPosition: Int, pPositionOffset: Float, pPositionOffsetPixels: Int) {
            // Arrows are refreshed on every scroll step, so they follow both drags and
            // programmatic moves.
            showArrows(AnimationMode.ANIMATE)
        }

        /** @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageSelected(int) */
        override fun onPageSelected(pPosition: Int) {
            // The selected page is tracked even when no state is saved, so a later adapter change
            // can restore it.
            savedPosition = pPosition
        }

        /** @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int) */
        override fun onPageScrollStateChanged(pState: Int) {
            // NoOp.
        }
    }

    // Pager content.
    /** The pager content observer. */
    private val pageObserver: PageObserver

    /**
     * Position to restore within the adapter.
     *
     * @type Int
     */
    internal var savedPosition = 0

    // SavedState methods.
    /** @see View#onRestoreInstanceState(Parcelable) */
    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from onSaveInstanceState below. Any other Parcelable
        // throws ClassCastException.
        val ss = state as FixedSavedState
        super.onRestoreInstanceState(ss.superState)
        savedPosition = ss.position
        // The position is reapplied at once. If no adapter is set yet, it stays stored until
        // setAdapter applies it.
        applySavedPosition()
    }

    /** @see View#onSaveInstanceState() */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()!!
        val savedState = FixedSavedState(superState)
        savedState.position = currentItem
        return savedState
    }

    /**
     * Sets the duration of auto scrolling pages.
     *
     * @param pDuration Duration in millis.
     */
    var animationDuration: Int
        get() = scroller.durationOverride
        set(pDuration) {
            scroller.durationOverride = pDuration
            try {
                // The pager's private scroller is swapped by reflection. If the field is missing or
                // inaccessible, the override is kept but has no effect.
                val scrollerField = InnersenseViewPager::class.java.getDeclaredField("mScroller")
                scrollerField.isAccessible = true
                scrollerField.set(this, scroller)
            } catch (e: NoSuchFieldException) {
                // The pager keeps its default scroller.
            } catch (e: IllegalArgumentException) {
                // The pager keeps its default scroller.
            } catch (e: IllegalAccessException) {
                // The pager keeps its default scroller.
            }
        }

    /**
     * Enables auto scroll loop if requested.
     *
     * @param pLoopEnabled Whether is enabled.
     */
    var loopEnabled: Boolean
        get() = loopRequested
        set(pLoopEnabled) {
            loopRequested = pLoopEnabled
            if (pLoopEnabled) {
                startAutoScroll()
            } else {
                stopAutoScroll()
            }
        }

    /**
     * Turns the auto scroll loop on or off (off while the pages are being replaced).
     *
     * @param pEnabled Whether the loop runs.
     */
    fun setAutoScrollEnabled(pEnabled: Boolean) {
        loopEnabled = pEnabled
    }

    /** Whether pages follow each other top to bottom instead of left to right. */
    private var vertical = false
    val isVertical: Boolean
        get() = vertical

    /**
     * Lays pages out top to bottom (touches are read with x and y swapped) or left to right.
     *
     * @param pVertical Whether the pager is vertical.
     */
    fun setVertical(pVertical: Boolean) {
        vertical = pVertical
        if (pVertical) {
            setPageTransformer(true, VerticalPageTransformer())
            overScrollMode = OVER_SCROLL_NEVER
        } else {
            setPageTransformer(false, null)
        }
    }

    /** Moves each page from its horizontal slot to the matching vertical one. */
    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(pPage: View, pPosition: Float) {
            pPage.translationX = pPage.width * -pPosition
            pPage.translationY = pPosition * pPage.height
        }
    }

    /** Swaps the event's x and y (scaled to the other axis), so that the horizontal pager reads vertical drags. */
    private fun swapXY(pEvent: MotionEvent): MotionEvent {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w > 0f && h > 0f) {
            pEvent.setLocation(pEvent.y / h * w, pEvent.x / w * h)
        }
        return pEvent
    }

    /** Class holding content pager state. */
    class FixedSavedState : AbsSavedState {
        /**
         * Stores the actual position within the adapter.
         *
         * @type Int
         */
        var position = 0

        /**
         * Creates a new instance from a Parcel.
         *
         * @param source The Parcel containing the saved state as previously generated
         *   by writeToParcel.
         */
        private constructor(source: Parcel) : super(source) {
            // The read order must match writeToParcel: super state first, then position.
            position = source.readInt()
        }

        /**
         * Creates a new instance from a Parcel.
         *
         * @param source The Parcel containing the saved state as previously generated
         *   by writeToParcel.
         * @param loader The class loader used to read the super state.
         */
        private constructor(source: Parcel, loader: ClassLoader) : super(source, loader) {
            position = source.readInt()
        }

        /**
         * Creates the state on top of the super state.
         *
         * @param source The super state.
         */
        constructor(source: Parcelable) : super(source)

        /**
         * Flatten this object in to a Parcel.
         *
         * @param destination The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
         */
        override fun writeToParcel(destination: Parcel, flags: Int) {
            super.writeToParcel(destination, flags)
            destination.writeInt(position)
        }

        /** Saved state creator. */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FixedSavedState> = object : Parcelable.ClassLoaderCreator<FixedSavedState> {
                override fun createFromParcel(pSource: Parcel, pLoader: ClassLoader): FixedSavedState {
                    return FixedSavedState(pSource, pLoader)
                }

                override fun createFromParcel(pSource: Parcel): FixedSavedState =
                    FixedSavedState(pSource)

                override fun newArray(pSize: Int): Array<FixedSavedState?> = arrayOfNulls(pSize)
            }
        }
    }

    // Arrows.
    /**
     * @see ArrowsController.ArrowsListener.onPrevious
     */
    override fun onPrevious() {
        stopAutoScroll()
        if (adapter != null) {
            currentItem = max(0, currentItem - 1)
        }
    }

    /**
     * @see ArrowsController.ArrowsListener.onNext
     */
    override fun onNext() {
        stopAutoScroll()
        advancePage(false)
    }

    /**
     * Evaluates whether next page can be selected for loop or not.
     *
     * @param pJumpFirst Whether should jump to first or just ignore.
     */
    private fun advancePage(pJumpFirst: Boolean) {
        val itemCount = adapter?.count ?: 0
        if (itemCount <= 0) return
        // At the last page, wrapping is applied only when pJumpFirst is set. With 5 items, next
        // from 4 becomes 5 % 5 = 0 when looping; otherwise it is clamped to 4.
        var setPage = currentItem + 1
        if (pJumpFirst) {
            setPage %= itemCount
        }
        currentItem = min(itemCount - 1, setPage)
    }

    /**
     * Displays arrows as needed.
     *
     * @param pAnimationMode Whether should be animated.
     */
    private fun showArrows(pAnimationMode: AnimationMode) {
        val pagerAdapter = adapter
        val canScrollRight: Boolean
        val canScrollLeft: Boolean
        // This does nothing until both an arrows controller and an adapter exist, or while arrows
        // are disabled.
        if (!arrowsEnabled || albumArrows == null || pagerAdapter == null) return
        // In a vertical pager, "right" and "left" stand for down and up.
        if (isVertical) {
            canScrollRight = canScrollVertically(1)
            canScrollLeft = canScrollVertically(-1)
        } else {
            canScrollRight = canScrollHorizontally(1)
            canScrollLeft = canScrollHorizontally(-1)
        }
        val currentArrowsState: IconsState
        // Each branch shows or hides only the icons whose visibility differs from the stored
        // state, then records the new state. This avoids replaying animations on every scroll
        // frame.
        when {
            canScrollRight && canScrollLeft -> {
                currentArrowsState = albumArrows!!.iconsState
                when (currentArrowsState) {
                    IconsState.NEXT_ICON -> {
                        albumArrows!!.showPreviousIcon(pAnimationMode)
                    }
                    IconsState.PREVIOUS_ICON -> {
                        albumArrows!!.showNextIcon(pAnimationMode)
                    }
                    IconsState.NO_ICONS -> {
                        albumArrows!!.showPreviousIcon(pAnimationMode)
                        albumArrows!!.showNextIcon(pAnimationMode)
                    }
                    else -> {
                    }
                }
                albumArrows!!.iconsState = IconsState.ALL_ICONS
            }
            canScrollRight -> {
                currentArrowsState = albumArrows!!.iconsState
                when (currentArrowsState) {
                    IconsState.ALL_ICONS -> {
                        albumArrows!!.hidePreviousIcon(pAnimationMode)
                    }
                    IconsState.NEXT_ICON -> {
                    }
                    IconsState.PREVIOUS_ICON -> {
                        albumArrows!!.hidePreviousIcon(pAnimationMode)
                        albumArrows!!.showNextIcon(pAnimationMode)
                    }
                    IconsState.NO_ICONS -> {
                        albumArrows!!.showNextIcon(pAnimationMode)
                    }
                }
                albumArrows!!.iconsState = IconsState.NEXT_ICON
            }
            canScrollLeft -> {
                currentArrowsState = albumArrows!!.iconsState
                when (currentArrowsState) {
                    IconsState.ALL_ICONS -> {
                        albumArrows!!.hideNextIcon(pAnimationMode)
                    }
                    IconsState.NEXT_ICON -> {
                        albumArrows!!.showPreviousIcon(pAnimationMode)
                        albumArrows!!.hideNextIcon(pAnimationMode)
                    }
                    IconsState.PREVIOUS_ICON -> {
                    }
                    IconsState.NO_ICONS -> {
                        albumArrows!!.showPreviousIcon(pAnimationMode)
                    }
                }
                albumArrows!!.iconsState = IconsState.PREVIOUS_ICON
            }
            else -> {
                // hideIcons also records NO_ICONS as the stored state, so later branches see that
                // all icons are hidden.
                albumArrows!!.hideIcons(pAnimationMode)
            }
        }
    }

    /** {@inheritDoc} */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A zero-distance fake drag runs the pager's scroll callbacks without moving, so the
        // arrows are recomputed after a layout change. A single page is handled even when the
        // layout did not change.
        if (changed && adapter != null && adapter!!.count > 0) {
            if (beginFakeDrag()) {
                fakeDragBy(0f)
                endFakeDrag()
            }
        } else if (adapter != null && adapter!!.count == 1 && beginFakeDrag()) {
            fakeDragBy(0f)
            endFakeDrag()
        }
    }

    /** Moves to the saved position, or refreshes the arrows if already there. */
    fun applySavedPosition() {
        val itemCount = adapter?.count ?: 0
        if (itemCount <= 0) return
        // A position saved against a larger adapter cannot be shown, so the first page is used
        // instead.
        if (savedPosition >= itemCount) {
            // Out of range: fall back to the first page.
            savedPosition = 0
        }
        if (currentItem != savedPosition) {
            setCurrentItem(savedPosition, false)
        } else {
            // setCurrentItem would not fire scroll callbacks when the page is unchanged, so the
            // arrows are refreshed directly.
            showArrows(AnimationMode.INSTANT)
        }
    }

    /** Initiates the auto scrolling task. */
    private fun startAutoScroll() {
        // The timer exists only while the view is visible. A loop requested earlier starts when
        // onVisibilityChanged sets attached.
        if (!autoScrolling && attached) {
            autoScrolling = true
            timerTask = object : TimerTask() {
                override fun run() {
                    // The timer runs on its own thread, so the page change is posted to the UI
                    // thread.
                    post(onShown)
                }
            }
            // A new page is shown every 4000 ms, with the first one 4000 ms after start.
            val delay = 4000.toLong()
            timer!!.scheduleAtFixedRate(timerTask, delay, delay)
        }
    }

    /** Stops and destroys the currently planned loop auto-scroll. */
    fun stopAutoScroll() {
        if (!autoScrolling) return
        // Only the task is cancelled. The timer is kept so a later start can reuse it while
        // attached.
        timerTask!!.cancel()
        timerTask = null
        timer!!.purge()
        autoScrolling = false
    }

    /** Custom duration scroller. */
    private class DurationScroller internal constructor(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        var durationOverride = -1

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // A negative override keeps the duration the pager asked for.
            if (durationOverride < 0) {
                super.startScroll(startX, startY, dx, dy, duration)
            } else {
                super.startScroll(startX, startY, dx, dy, durationOverride)
            }
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            if (durationOverride < 0) {
                super.startScroll(startX, startY, dx, dy)
            } else {
                super.startScroll(startX, startY, dx, dy, durationOverride)
            }
        }
    }

    /**
     * Performs some required initialization.
     *
     * @param pContext Associated context.
     * @param pAttrs Specified attributes.
     */
    init {
        addOnPageChangeListener(PageListener())
        pageObserver = PageObserver()
        val pagerResetAction = PagerResetAction(this)
        // The pager is reset after the first layout pass, when page sizes are known.
        ViewUtils.runAfterLayout(this, pagerResetAction)
    }

    /** {@inheritDoc} */
    public override fun onTouchEvent(pEv: MotionEvent): Boolean {
        // Any touch stops the loop for good, until setLoopEnabled or a new visibility cycle starts
        // it again.
        stopAutoScroll()
        return if (scrollable) {
            super.onTouchEvent(if (vertical) swapXY(pEv) else pEv)
        } else {
            false
        }
    }

    /** {@inheritDoc} */
    override fun onInterceptTouchEvent(pEvent: MotionEvent): Boolean {
        // The base pager can throw IllegalArgumentException on some touch streams; such events are
        // treated as not intercepted.
        return try {
            if (scrollable && vertical) {
                val intercepted = super.onInterceptTouchEvent(swapXY(pEvent))
                swapXY(pEvent)
                intercepted
            } else if (scrollable) {
                super.onInterceptTouchEvent(pEvent)
            } else {
                false
            }
        } catch (e: IllegalArgumentException) {
            // The event is then not intercepted.
            false
        }
    }

    /** {@inheritDoc} */
    override fun onVisibilityChanged(pChangedView: View, pVisibility: Int) {
        super.onVisibilityChanged(pChangedView, pVisibility)
        if (pVisibility == VISIBLE) {
            if (!attached) {
                attached = true
                timer = Timer()
                if (loopRequested) {
                    startAutoScroll()
                }
            }
        } else if (attached) {
            // When hidden, the timer is torn down, so no background thread outlives visibility. A
            // new one is made when the view is shown again.
            stopAutoScroll()
            timer!!.cancel()
            timer!!.purge()
            timer = null
            attached = false
        }
    }

    /** {@inheritDoc} */
    override fun onDetachedFromWindow() {
        // Tears the timer down as when hidden; attaching again calls onVisibilityChanged, which
        // makes a new one.
        onVisibilityChanged(this, GONE)
        super.onDetachedFromWindow()
    }

    /** {@inheritDoc} */
    override fun setAdapter(pAdapter: PagerAdapter?) {
        if (adapter != null) {
            // The observer is moved from the old adapter so changes in it no longer affect
            // scrollable.
            adapter!!.unregisterDataSetObserver(pageObserver)
        }
        super.setAdapter(pAdapter)
        // A null adapter gets no observer.
        pAdapter?.registerDataSetObserver(pageObserver)
        // The registration itself fires no change, so scrollable is computed immediately for the
        // new adapter.
        pageObserver.onChanged()
        applySavedPosition()
    }

    /** Moves to the next page, looping, if the pager is shown. */
    private inner class ShowIfShownAction : () -> Unit {
        /** {@inheritDoc} */
        override fun invoke() {
            // Ticks that arrive while the pager is not on screen are skipped instead of queued.
            if (isShown) {
                advancePage(true)
            }
        }
    }

    companion object {}
}
