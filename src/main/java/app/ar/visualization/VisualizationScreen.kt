/*
 * Builds and drives the overlay UI of an AR visualization screen: onCreate2 binds top-bar buttons,
 * toolbox containers, an occultation layer, a screenshot holder and a tutorial area from the root
 * view, then the other methods keep them in step with the scene controller reached through
 * AppController.apiClient(). updateButtons reads the current configuration session and, for each
 * requested button key (or every key when the set is empty), decides visibility and activation,
 * mostly through setButtonVisible into the ConfiguratorMenu held in buttonManager. The nested
 * TutorialView swaps its center content by inflating a layout into main and cross-fading it into
 * container. Size listeners on the side button layouts feed leftInset and rightInset into that
 * content's margins. onCreate2 must run before any other method because most fields are lateinit,
 * and onRelease empties the shared button maps.
 */
package app.ar.visualization

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import app.showcase.BaseContent
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewAnimators
import app.catalog.actions.ViewSwapListener
import app.catalog.actions.ViewUtils
import app.popup.ItemPopupView
import app.configurator.buttons.ConfiguratorButton
import app.configurator.buttons.ConfiguratorMenu
import app.configurator.ConfigurationSession
import app.configurator.ConfigurationSession.ConfigurationAction
import app.configurator.ButtonVisibility
import app.configurator.ConfiguratorMode
import app.configuration.loading.unloading.ArConfiguratorController
import app.controller2.AppController
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import app.cache.capture.BookmarkTable
import app.cache.capture.StorageDatabase
import app.core.common.data.database.AppDatabaseHolder
import d.a.a.b.g.geometry.EditAction
import ar.evtelin.DistanceState
import ar.evtelin.TrackingStates.OrientationState
import app.configurator3.getFlavorString
import unnamed.IndexedClickListener
import unnamed.WhitePageClickListener
import java.io.File

/**
 * Screen content built on BaseContent around the given root view; every view field below is
 * resolved from that root in onCreate2.
 */
class VisualizationScreen(
    root: View,
) : BaseContent(root) {
    lateinit var topBar: VisualizationTopBar
    lateinit var closeButton: View
    lateinit var helpButton: View
    lateinit var settingsButton: View
    lateinit var chatButton: View

    lateinit var touchInterceptView: ViewGroup
    /**
     * Layer that either shows a still room capture or is emptied, both through showCapture.
     */
    internal lateinit var occultationView: ViewGroup

    lateinit var buttonContainers: TalrerelButtonContainer
    lateinit var bottomBarBackground: View
    lateinit var toolboxLeftContainer: ViewGroup
    lateinit var toolboxRightContainer: ViewGroup

    /**
     * Both helpers are created in onCreate2 on the same root; centerview also receives insets from
     * the side button layouts.
     */
    lateinit var screenshot: ScreenshotView
    internal lateinit var centerview: TutorialView

    /**
     * Built on first access; onCreate2 touches it first so its own onCreate2 runs before other
     * callers use it.
     */
    val poiPopup: ItemPopupView by lazy { ItemPopupView(findView(R.id.visualization_poi_container), "VisualisationPOIPopup") }

    /**
     * Both handlers post to the main thread; feedbackHandler stays private so onDistanceFeedback
     * can flush its own pending messages without touching layoutHandler's queue.
     */
    val layoutHandler = Handler(Looper.getMainLooper())
    private val feedbackHandler = Handler(Looper.getMainLooper())
    /**
     * Shared button registry: setButtonVisible, getButtonView, updateButtons and
     * showDrawingButtons all read or write its buttons map, and onRelease clears it.
     */
    val buttonManager: ConfiguratorMenu = ConfiguratorMenu()

    /**
     * captureView, shareView and backView are resolved lazily through ScreenshotButtonAction,
     * which receives an index and this holder; only imageView is looked up directly by id.
     */
    class ScreenshotView(root: View) : BaseContent(root) {
        val captureView: View by lazy(ScreenshotButtonAction(1, this))
        val imageView: TalrerelImageView by lazy { findView(R.id.fragment_visualization_screenshot_image) as TalrerelImageView }
        val shareView: View by lazy(ScreenshotButtonAction(2, this))
        val backView: View by lazy(ScreenshotButtonAction(0, this))
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        // One text line per button only when the menu sits at the bottom on a tablet; every other
        // combination gets two lines.
        buttonManager.textLineCount = if (bottomMenu && isTablet) 1 else 2

        closeButton = findView(R.id.fragment_visualization_close)
        helpButton = findView(R.id.fragment_visualization_help)
        settingsButton = findView(R.id.fragment_visualization_settings)
        // The settings button is switched to visible only when this resource flag is true;
        // otherwise it keeps the visibility set in the layout.
        if (resources.getBoolean(R.bool.enable_configurator_settings)) {
            settingsButton.visibility = View.VISIBLE
        }
        chatButton = findView(R.id.fragment_visualization_chat)
        // The chat button appears only when the flavor-specific chat_url string is not blank.
        if (!context.getFlavorString(R.string.chat_url).isBlank()) {
            chatButton.visibility = View.VISIBLE
        }

        // The top bar shares the root view and is initialised with the same saved state as this
        // screen.
        topBar = VisualizationTopBar(root)
        topBar.onCreate2(savedInstanceState)

        toolboxLeftContainer = findView(R.id.visualization_toolbox_left_container) as ViewGroup
        toolboxRightContainer = findView(R.id.visualization_toolbox_right_container) as ViewGroup
        occultationView = findView(R.id.fragment_visualization_occultation) as ViewGroup
        touchInterceptView = findView(R.id.fragment_visualization_touch_intercept) as ViewGroup

        buttonContainers = findView(R.id.fragment_visualization_controls) as TalrerelButtonContainer
        bottomBarBackground = findView(R.id.fragment_visualization_bottom_background)
        // When enabled, the background's height follows the bottom button layout's contentExtent
        // on every layout pass; the cast of v is valid because the listener is attached only to
        // that bottom layout.
        if (resources.getBoolean(R.bool.configurator_menu_background)) {
            bottomBarBackground.apply {
                visibility = View.VISIBLE
                val listener = View.OnLayoutChangeListener { v: View, _, _, _, _, _, _, _, _ ->
                    val bottomLayout = v as TalrerelButtonLayout
                    bottomBarBackground.layoutParams.height = bottomLayout.contentExtent
                }
                buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM).addOnLayoutChangeListener(listener)
            }
        }

        // Container is assigned here directly because TutorialView's own onCreate2 is not called
        // in this method.
        centerview = TutorialView(root)
        centerview.container = centerview.findView(R.id.fragment_visualization_centerview) as ViewGroup
        screenshot = ScreenshotView(root)

        // The left and right layout widths become the tutorial insets; applyMargins uses them only
        // while the current tutorial content asked for margins, so a 120 px left layout gives
        // leftMargin 120 with margins and 0 without.
        buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.LEFT).setSizeListener { w, _ ->
            centerview.leftInset = w
            centerview.applyMargins()
        }
        buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.RIGHT).setSizeListener { w, _ ->
            centerview.rightInset = w
            centerview.applyMargins()
        }

        // Shadow is turned off after the popup's own onCreate2 has run.
        poiPopup.apply {
            onCreate2(savedInstanceState)
            useShadow = false
        }
    }

    /**
     * Children are released first, then both button maps are emptied, so a later setButtonVisible
     * recreates ConfiguratorButton entries from scratch.
     */
    public override fun onRelease() {
        centerview.onRelease()
        screenshot.onRelease()
        topBar.onRelease()
        poiPopup.onRelease()
        buttonManager.buttonGroups.clear()
        buttonManager.buttons.clear()
    }

    /**
     * Uses the non-short-circuiting or, so closeOtherGroups runs on every layout even after one
     * returns true; results false, true, false give true with all three layouts visited.
     */
    fun updateButtonLayouts(): Boolean = buttonContainers.findButtonLayouts(null).fold(false) { acc, buttonLayout -> acc or buttonManager.closeOtherGroups(buttonLayout, null) }

    /**
     * Displays the given capture in the occultation view, or clears the occultation view when no capture is given.
     *
     * @param capture the capture to display.
     */
    fun showCapture(capture: File?) {
        // With no capture, the removal of the image waits for the animation's onEnd instead of
        // happening at once.
        if (capture == null) {
            AnimationBuilder(occultationView, AnimationType.ALPHA_IN, null).let {
                it.onEnd = { occultationView.removeAllViews() }
                it.start()
            }
        } else {
            // An already inflated capture image is reused; otherwise the layer is cleared and a
            // fresh one is inflated without attaching, then added explicitly.
            var captureImage = occultationView.findViewById<TalrerelImageView>(R.id.item_big_room_capture_image)
            if (captureImage == null) {
                occultationView.removeAllViews()
                captureImage =
                    LayoutInflater.from(context).inflate(R.layout.item_big_room_capture, occultationView, false) as TalrerelImageView
                occultationView.addView(captureImage)
            }
            AnimationBuilder(occultationView, AnimationType.ALPHA_IN, null).start()
            // EXPOSURE_OPTIONS skips both Glide caches, so a capture file rewritten at the same
            // path is read again rather than served from a cached copy.
            Glide.with(context).load(capture).apply(EXPOSURE_OPTIONS).into(captureImage)
        }
    }

    /**
     * Updates the enabled state of the drawing buttons (clear, redo, undo)
     */
    fun showDrawingButtons() {
        // Does nothing when the API client is unavailable; pending steps are read on the calling
        // thread, and the three enabled states are applied later on the UI thread through
        // root.post.
        if (!AppController.apiClient().isAvailable()) return
        val drawingActions = AppController.apiClient().sceneController().pendingSteps
        root.post {
            buttonManager.setButtonEnabled(ConfiguratorMenu.ButtonKey.DRAWING_CLEAR, drawingActions.contains(EditAction.CLEAR_ALL))
            buttonManager.setButtonEnabled(ConfiguratorMenu.ButtonKey.DRAWING_REDO, drawingActions.contains(EditAction.REDO))
            buttonManager.setButtonEnabled(ConfiguratorMenu.ButtonKey.DRAWING_UNDO, drawingActions.contains(EditAction.UNDO))
        }
    }

    /**
     * Null when the key has never been registered in buttonManager or its button has no view.
     */
    fun getButtonView(button: ConfiguratorMenu.ButtonKey): View? = buttonManager.buttons[button]?.buttonView

    /**
     * The transaction is returned uncommitted, which is why the lint check is suppressed; the
     * caller must add operations and commit it.
     */
    @SuppressLint("CommitTransaction")
    fun beginAnimatedTransaction(manager: FragmentManager, forward: Boolean, force: Boolean): FragmentTransaction {
        // A bottom menu or force selects the vertical slide pair; otherwise forward=true gives
        // slide_in_right/slide_out_left and forward=false gives slide_in_left/slide_out_right.
        val otherTransition = bottomMenu or force
        return manager.beginTransaction().setCustomAnimations(
            if (otherTransition) R.anim.slide_from_bottom else if (forward) R.anim.slide_in_right else R.anim.slide_in_left,
            if (otherTransition) R.anim.slide_to_bottom else if (forward) R.anim.slide_out_left else R.anim.slide_out_right,
        )
    }

    /**
     * After starting the fade of captureView, the back and share listeners are detached so the
     * hidden buttons stop reacting to taps.
     */
    fun hideScreenshot(animType: AnimationMode) {
        AnimationBuilder(screenshot.captureView, AnimationType.ALPHA_OUT, null).apply {
            this.animType = animType
            start()
        }
        screenshot.backView.setOnClickListener(null)
        screenshot.shareView.setOnClickListener(null)
    }

    fun onDistanceFeedback(distanceState: DistanceState, orientationState: OrientationState) {
        // Dropping every queued message first means only the latest distance/orientation pair is
        // applied when several arrive before the main thread runs.
        feedbackHandler.removeCallbacksAndMessages(null)
        val tutorialView = centerview
        feedbackHandler.post {
            // Feedback applies only while the tutorial shows AR_MARKER_INITIALIZING and the scene
            // is still in AR_INITIALIZING; the arrows and text bound by that content are used
            // below.
            if (tutorialView.content != TutorialContent.AR_MARKER_INITIALIZING || AppController.apiClient().sceneController().userContextState !== ArConfiguratorController.ArViewState.AR_INITIALIZING) {
                return@post
            }
            when (distanceState) {
                // An invalid distance changes the UI only when orientation is not enough: both
                // arrows get a reversed ALPHA_OUT animation and the tip-up text; a too-close
                // distance shows both arrows with the step-back text, and any other state leaves
                // the feedback unchanged.
                DistanceState.DISTANCE_INVALID -> {
                    if (orientationState === OrientationState.ORIENTATION_NOT_ENOUGH) {
                        AnimationBuilder(tutorialView.distanceLeftArrow, AnimationType.ALPHA_OUT, null).apply { reversed = true }.start()
                        AnimationBuilder(tutorialView.distanceRightArrow, AnimationType.ALPHA_OUT, null).apply { reversed = true }.start()
                        ViewUtils.setTextAnimated(tutorialView.arTutoText, resources.getString(R.string.guidance_3d_tip_up))
                    }
                }

                DistanceState.DISTANCE_TOO_CLOSE -> {
                    AnimationBuilder(tutorialView.distanceLeftArrow, AnimationType.ALPHA_IN, null).start()
                    AnimationBuilder(tutorialView.distanceRightArrow, AnimationType.ALPHA_IN, null).start()
                    ViewUtils.setTextAnimated(tutorialView.arTutoText, resources.getString(R.string.guidance_3d_step_back))
                }

                else -> Unit
            }
        }
    }

    /**
     * Center tutorial area: showContent inflates a layout per TutorialContent into main, binds its
     * views and listeners, then transitionContent places main into container.
     */
    class TutorialView(root: View) : BaseContent(root) {
        lateinit var container: ViewGroup
        internal lateinit var main: View
        lateinit var distanceLeftArrow: TalrerelAnimatedView
        lateinit var distanceRightArrow: TalrerelAnimatedView
        lateinit var arTutoText: TextView
        /**
         * Assigned only by the white-page edition steps; other contents leave these references
         * unchanged.
         */
        var finalizeButton: View? = null
        var takePhotoButton: View? = null

        /**
         * Reset to null by clearContainer whenever content is cleared or replaced.
         */
        var onDismiss: (() -> Unit)? = null
        /**
         * withMargins is set per inflated layout; the insets come from the side button layouts'
         * size listeners.
         */
        var withMargins = false
        var leftInset = 0
        var rightInset = 0

        /**
         * The content currently shown; starts as EMPTY and is updated only at the end of
         * showContent.
         */
        var content: TutorialContent = TutorialContent.EMPTY

        override fun onCreate2(savedInstanceState: Bundle?) {
            container = findView(R.id.fragment_visualization_centerview) as ViewGroup
        }

        /**
         * Returns early when the requested content is already shown, so repeated calls neither
         * re-inflate nor restart the transition.
         */
        fun showContent(activity: Activity, content: TutorialContent) {
            if (content == this.content) return
            when (content) {
                // This layout uses margins and the feedback background; its two arrows and text
                // are the views onDistanceFeedback later animates, and both arrows share one
                // painter instance.
                TutorialContent.AR_MARKER_INITIALIZING -> {
                    inflateLayout(activity, R.layout.fragment_visualization_tuto_ar_initializing, true)
                    applyFeedbackBackground()
                    distanceLeftArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_left)
                    distanceRightArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_right)
                    arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)

                    val arrowPainter = TalrerelAnimatedView.ArrowPainter(
                        resources.getDimensionPixelSize(R.dimen.visualization_feedback_arrow_thickness),
                        0,
                    )
                    distanceLeftArrow.painter = arrowPainter
                    distanceRightArrow.painter = arrowPainter
                    transitionContent()
                }

                TutorialContent.AR_MARKER_SEARCH -> {
                    inflateLayout(activity, R.layout.fragment_visualization_tuto_ar_search, true)
                    applyFeedbackBackground()
                    main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_tuto_ar_search_sight).painter = (
                        TalrerelAnimatedView.CornersPainter(
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_size),
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_thickness),
                        )
                    )
                    // The actions bar is moved to the bottom instantly so it starts out of view;
                    // the marker button's listener receives the bar and the hide listener, back
                    // reaches the hide listener through index 0 and print reaches the activity
                    // through index 1.
                    val markerActionsBar = main.findViewById<View>(R.id.fragment_visualization_tuto_marker_actions)
                    AnimationBuilder(markerActionsBar, AnimationType.TO_THE_BOTTOM, null).apply {
                        animType = AnimationMode.INSTANT
                        delayed = true
                    }.start()
                    val hideListener = HideActionsAction(this, markerActionsBar)
                    val showAction = ShowActionsClickListener(this, markerActionsBar, hideListener)
                    main.findViewById<View>(R.id.fragment_visualization_tuto_marker_button).setOnClickListener(showAction)
                    markerActionsBar.findViewById<View>(R.id.fragment_visualization_tuto_back).setOnClickListener(IndexedClickListener(0, hideListener))
                    markerActionsBar.findViewById<View>(R.id.fragment_visualization_tuto_mail)
                        .setOnClickListener(ShareMarkerEmailListener(this, activity))
                    markerActionsBar.findViewById<View>(R.id.fragment_visualization_tuto_print).setOnClickListener(IndexedClickListener(1, activity))
                    transitionContent()
                }

                // firstTime is true when the previous content is not one of the three simple text
                // contents; only then are the layout inflated, the sight painter set and the
                // transition run, so going from AR_MARKERLESS_INIT to AR_MARKERLESS_NEEDS_CLICK
                // keeps the same view and only animates the new text.
                TutorialContent.AR_NEEDS_FURNITURE, TutorialContent.AR_MARKERLESS_INIT, TutorialContent.AR_MARKERLESS_NEEDS_CLICK ->
                    run {
                        val firstTime = !this.content.isSimpleTextView

                        if (firstTime) inflateLayout(activity, R.layout.fragment_visualization_tuto_ar_message, true)
                        val sight = main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_tuto_ar_sight)
                        if (firstTime) {
                            sight.painter = (
                                TalrerelAnimatedView.CornersPainter(
                                    activity.resources.getDimensionPixelSize(R.dimen.visualization_ar_tuto_sight_corner_size),
                                    activity.resources.getDimensionPixelSize(R.dimen.visualization_ar_tuto_sight_thickness),
                                )
                            )
                        }

                        arTutoText = main.findViewById<TextView> (R.id.fragment_visualization_tuto_ar_text)

                        // The outer branch admits only these three values, so the throwing else
                        // arms exist only to make both when expressions exhaustive.
                        val resId = when (content) {
                            TutorialContent.AR_NEEDS_FURNITURE -> R.string.choose_product
                            TutorialContent.AR_MARKERLESS_INIT -> R.string.sentence_ar_searching
                            TutorialContent.AR_MARKERLESS_NEEDS_CLICK -> R.string.sentence_ar_needs_click
                            else -> throw IllegalArgumentException("Unsupported content $content")
                        }

                        val text = activity.getFlavorString(resId)
                        if (firstTime) arTutoText.text = text else ViewUtils.setTextAnimated(arTutoText, text)

                        when (content) {
                            // AR_NEEDS_FURNITURE makes the text a clickable add-furniture action
                            // and hides the sight; AR_MARKERLESS_INIT keeps the text clickable
                            // without a listener and shows the sight; AR_MARKERLESS_NEEDS_CLICK
                            // makes the text non-clickable and hides the sight.
                            TutorialContent.AR_NEEDS_FURNITURE -> {
                                arTutoText.apply {
                                    setOnClickListener(AddFurnitureClickListener)
                                    isClickable = true
                                    isFocusable = true
                                }
                                sight.visibility = View.GONE
                            }

                            TutorialContent.AR_MARKERLESS_INIT -> {
                                arTutoText.apply {
                                    setOnClickListener(null)
                                    isClickable = true
                                    isFocusable = true
                                }
                                sight.visibility = View.VISIBLE
                            }

                            TutorialContent.AR_MARKERLESS_NEEDS_CLICK -> {
                                arTutoText.apply {
                                    setOnClickListener(null)
                                    isClickable = false
                                    isFocusable = false
                                }
                                sight.visibility = View.GONE
                            }

                            else -> throw IllegalArgumentException("Unsupported content $content")
                        }
                        if (firstTime) transitionContent()
                    }

                TutorialContent.WHITEPAGE_CAMERA -> {
                    // White-page layouts are inflated without margins, so applyMargins sets both
                    // side margins to 0 for them.
                    inflateLayout(activity, R.layout.fragment_visualization_tuto_whitepage_camera, false)
                    main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_whitepage_camera_sight).painter = (
                        TalrerelAnimatedView.LetterboxPainter(
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_whitepage_tuto_sight_thickness),
                        )
                    )
                    transitionContent()
                }

                TutorialContent.WHITEPAGE_EDITION_STEP1 -> {
                    inflateLayout(activity, R.layout.fragment_visualization_tuto_whitepage_edition_step1, false)
                    takePhotoButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_take_photo).apply {
                        setOnClickListener(OpenCameraClickListener)
                    }
                    transitionContent()
                }

                TutorialContent.WHITEPAGE_EDITION_STEP2 -> {
                    inflateLayout(activity, R.layout.fragment_visualization_tuto_whitepage_edition_step2, false)
                    finalizeButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_finalize).apply {
                        setOnClickListener(WhitePageClickListener.validate)
                    }
                    takePhotoButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_take_photo).apply {
                        setOnClickListener(WhitePageClickListener.openCamera)
                    }
                    transitionContent()
                }

                // EMPTY inflates nothing and only fades out the existing children; content becomes
                // EMPTY just after, which is what the fade's onEnd checks.
                TutorialContent.EMPTY -> clearContainer(true)
            }
            this.content = content
        }

        /**
         * Cancels any running animation on the container and its first child, then either fades
         * main in from alpha 0 over 200 ms when the container is empty, or fades the current child
         * out over 100 ms (duration / 2) and hands container, main and the full duration to
         * ViewSwapListener; margins are reapplied for the new content.
         */
        private fun transitionContent() {
            val container = container
            val content = main
            val duration = 200L
            ViewUtils.cancelPendingAnimation(container)
            if (container.animation != null) container.animation.cancel()
            container.animate().cancel()
            // A ClassCastException while cancelling the child's animation is swallowed so the
            // transition still proceeds.
            try {
                if (container.getChildAt(0) != null) {
                    container.getChildAt(0).animate()?.cancel()
                    if (container.getChildAt(0) != null) container.getChildAt(0).animate()?.cancel()
                }
            } catch (classcastException: ClassCastException) {
                Unit
            }
            if (container.getChildAt(0) == null) {
                container.removeAllViews()
                content.alpha = 0f
                container.addView(content)
                ViewAnimators.animate(content, ViewAnimators.AnimatedProperty.ALPHA, content.alpha, 1f).setDuration(duration).start()
            } else {
                val current = container.getChildAt(0)
                ViewAnimators.animate(current, ViewAnimators.AnimatedProperty.ALPHA, current.alpha, 0f).setDuration(duration / 2).apply {
                    addListener(ViewSwapListener(this, container, content, duration))
                    start()
                }
            }
            with(container) {
                AnimationBuilder(this, AnimationType.ALPHA_IN, null).start()
            }
            applyMargins()
        }

        /**
         * clearContainer(false) only cancels pending animation and leaves the old child in place
         * for the cross-fade; inflating with the container as parent but not attached gives main
         * suitable layout params while transitionContent decides when it is added.
         */
        private fun inflateLayout(context: Context, @LayoutRes layout: Int, withMargins: Boolean) {
            clearContainer(false)
            this.withMargins = withMargins
            val new = LayoutInflater.from(context).inflate(layout, container, false)
            main = new
        }

        /**
         * Rounds the feedback background's corners, with the last two flags following bottomMenu,
         * and lifts main above a bottom menu: 100 dp on tablets, 80 dp on phones, 0 without a
         * bottom menu; 80 dp at density 2.0 becomes 160 px.
         */
        private fun applyFeedbackBackground() {
            ViewUtils.setBackgroundCornerRadius(
                main.findViewById(R.id.fragment_visualization_feedback_background),
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                true,
                true,
                bottomMenu,
                bottomMenu,
            )
            // The cast relies on main's params having been generated by container during
            // inflation.
            main.layoutParams.apply {
                this as ViewGroup.MarginLayoutParams
                bottomMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        (if (bottomMenu) if (isTablet) 100 else 80 else 0).toFloat(),
                        context.resources.displayMetrics,
                    ).toInt()
            }
        }

        /**
         * Always drops onDismiss; a fade-out runs only when the container has children, and the
         * children are removed at the end only if content is still EMPTY, so content shown during
         * the fade keeps its views.
         */
        private fun clearContainer(fadeOut: Boolean) {
            onDismiss = null
            if (fadeOut) {
                if (container.childCount > 0) {
                    val content = container
                    AnimationBuilder(content, AnimationType.ALPHA_OUT, null).apply {
                        onEnd = { if (this@TutorialView.content == TutorialContent.EMPTY) container.removeAllViews() }
                    }.start()
                }
            } else {
                ViewUtils.cancelPendingAnimation(container)
            }
        }

        /**
         * Mutates the container's existing margin params in place, using the side insets only when
         * the current layout asked for margins.
         */
        fun applyMargins() {
            container.layoutParams.apply {
                this as ViewGroup.MarginLayoutParams
                if (withMargins) {
                    leftMargin = leftInset
                    rightMargin = rightInset
                } else {
                    leftMargin = 0
                    rightMargin = 0
                }
            }
        }
    }

    /**
     * isSimpleTextView marks the three contents that share the text-message layout, letting
     * showContent reuse that layout when moving between them.
     */
    enum class TutorialContent(val isSimpleTextView: Boolean = false) {
        EMPTY, AR_MARKER_INITIALIZING, AR_MARKER_SEARCH, AR_NEEDS_FURNITURE(true), AR_MARKERLESS_INIT(true), AR_MARKERLESS_NEEDS_CLICK(true), WHITEPAGE_CAMERA, WHITEPAGE_EDITION_STEP1, WHITEPAGE_EDITION_STEP2
    }

    /**
     * Creates and registers the button entry on first use; showing also re-enables it, hiding
     * leaves its enabled flag as is, and toggleGroup then applies the change to the button
     * containers.
     */
    fun setButtonVisible(button: ConfiguratorMenu.ButtonKey, visible: Boolean) {
        val container = buttonContainers
        buttonManager.apply {
            var buttonObj = buttons[button]
            if (buttonObj == null) {
                buttonObj = ConfiguratorButton(button)
                buttons[button] = buttonObj
            }
            if (visible) {
                buttonObj.enabled = true
                buttonObj.setVisible(true)
            } else {
                buttonObj.setVisible(false)
            }
            buttonManager.toggleGroup(container, button, false, null)
        }
    }

    /**
     * An empty set means update every button; otherwise only the blocks whose keys are in the set
     * run, except the camera-mode enablement at the end, which always runs.
     */
    fun updateButtons(buttons: Set<ConfiguratorMenu.ButtonKey>) {
        val state = AppController.apiClient().sceneController()
        val session = state.currentState
        val changesAll = buttons.isEmpty()
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.MULTI_SELECTION)) {
            // The three-state session value maps to visibility (anything but HIDDEN) and
            // activation (only ENABLED); the view's activated flag is copied before visibility
            // changes.
            val multiselectState = session.multiSelectionButtonState
            val visible = multiselectState != ConfigurationSession.MultiselectButtonState.HIDDEN
            val activated = multiselectState == ConfigurationSession.MultiselectButtonState.ENABLED
            val button = ConfiguratorMenu.ButtonKey.MULTI_SELECTION
            val buttonView = getButtonView(button)
            button.setIsActivated(activated)
            buttonView?.isActivated = button.isActivated
            setButtonVisible(button, visible)
        }

        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.PRICE_TOGGLE)) {
            val button = ConfiguratorMenu.ButtonKey.PRICE_TOGGLE
            val buttonView = getButtonView(button)
            // Only activation changes here: the toggle is activated when raw prices are not
            // displayed, and its visibility is untouched.
            button.setIsActivated(!Model.rawPriceDisplay(session.catalog))
            buttonView?.isActivated = button.isActivated
        }

        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.THEMES)) {
            val button = ConfiguratorMenu.ButtonKey.THEMES
            // With one configuration its furniture's shade config is used when it displays themes;
            // for a multi-selection the first item sets the shade config and dressing id, and any
            // later item with another dressing id, or any item without themes, resets to NO_CONFIG
            // and stops the loop. An empty selection keeps NO_CONFIG, so the button stays hidden.
            val display = if (ModelConfiguration.isThemeButtonEnabled) {
                val configuration = session.getSingleConfiguration()
                var shadeConfig = ShadeConfig.NO_CONFIG
                if (configuration != null) {
                    val furniture = configuration.furniture()
                    if (furniture != null && furniture.displayThemes) {
                        shadeConfig = furniture.shadeConfig()
                    }
                } else {
                    val selected = session.selectedConfigurations
                    var dressingId: Long? = null
                    for (i in selected.indices) {
                        val selectedConfiguration = selected[i]
                        val furniture = selectedConfiguration.furniture()
                        if (furniture != null && furniture.displayThemes) {
                            if (i == 0) {
                                shadeConfig = selectedConfiguration.furniture().shadeConfig()
                                dressingId = selectedConfiguration.furniture().dressingId()
                            } else if (dressingId != selectedConfiguration.furniture().dressingId()) {
                                shadeConfig = ShadeConfig.NO_CONFIG
                                dressingId = null
                            }
                        } else {
                            shadeConfig = ShadeConfig.NO_CONFIG
                            dressingId = null
                        }
                        // Stop as soon as the selection can no longer share a theme
                        if (dressingId == null || !shadeConfig.canDisplayMainShadeButton) break
                    }
                }
                shadeConfig.canDisplayMainShadeButton
            } else {
                false
            }
            setButtonVisible(button, display)
        }

        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.SWITCH_AR)) {
            val button = ConfiguratorMenu.ButtonKey.SWITCH_AR
            // AR switching is offered when the version enables AR on rooms or when the project has
            // no room configuration.
            val versionCache = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
            setButtonVisible(button, versionCache.getVersion().enableArOnRooms || session.project.roomConfiguration(false) == null)
        }

        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.ADD_FURNITURE)) {
            // Not multiselectable gives DISABLED and an empty selection gives ADD; otherwise
            // replacement needs exactly one selected item with a collection and the feature flag,
            // and removal needs furniture left afterwards, a visible 3D room, or last-furniture
            // deletion enabled. Example: 3 basic configurations, 1 selected with a collection and
            // replacement enabled gives REMOVE_OR_REPLACE.
            val addFurniture = if (!session.canMultiselect) {
                ConfigurationAction.DISABLED
            } else {
                session.selectedConfigurations.let {
                    if (it.isEmpty()) {
                        ConfigurationAction.ADD
                    } else {
                        val replacesFurniture = it.size == 1 && ModelConfiguration.isConfiguratorFurnitureReplaceEnabled && it.first().hasCollection()
                        val stillHasFurniture = session.project
                            .basicConfigurations()
                            .size > it.size || (
                                session.project.environment().type() == EnvironmentType.ROOM_3D &&
                                    session.project
                                        .environment()
                                        .room()
                                        .isVisible()
                            ) ||
                            ModelConfiguration.isLastFurnitureDeletionEnabled
                        if (stillHasFurniture) {
                            if (replacesFurniture) ConfigurationAction.REMOVE_OR_REPLACE else ConfigurationAction.REMOVE
                        } else {
                            if (replacesFurniture) ConfigurationAction.REPLACE else ConfigurationAction.DISABLED
                        }
                    }
                }
            }
            // ADD puts the add button back into its group; the remove/replace actions replace the
            // group's buttons with REMOVE_FURNITURE and/or REPLACE_FURNITURE in that order;
            // DISABLED hides all three.
            when (addFurniture) {
                ConfigurationAction.ADD -> buttonManager.replaceGroupButtons(
                    buttonContainers,
                    ConfiguratorMenu.ButtonKey.ADD_FURNITURE,
                    listOf(ConfiguratorMenu.ButtonKey.ADD_FURNITURE),
                )

                ConfigurationAction.REPLACE,
                ConfigurationAction.REMOVE,
                ConfigurationAction.REMOVE_OR_REPLACE,
                -> {
                    val newButtons = mutableListOf<ConfiguratorMenu.ButtonKey>()
                    if (addFurniture == ConfigurationAction.REMOVE || addFurniture == ConfigurationAction.REMOVE_OR_REPLACE) newButtons.add(
                        ConfiguratorMenu.ButtonKey.REMOVE_FURNITURE,
                    )
                    if (addFurniture == ConfigurationAction.REPLACE || addFurniture == ConfigurationAction.REMOVE_OR_REPLACE) newButtons.add(
                        ConfiguratorMenu.ButtonKey.REPLACE_FURNITURE,
                    )
                    buttonManager.replaceGroupButtons(
                        buttonContainers,
                        ConfiguratorMenu.ButtonKey.ADD_FURNITURE,
                        newButtons,
                    )
                }

                else -> {
                    setButtonVisible(ConfiguratorMenu.ButtonKey.ADD_FURNITURE, false)
                    setButtonVisible(ConfiguratorMenu.ButtonKey.REMOVE_FURNITURE, false)
                    setButtonVisible(ConfiguratorMenu.ButtonKey.REPLACE_FURNITURE, false)
                }
            }
        }

        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.PROJECT_EDIT)) {
            // The same two keys are swapped in opposite directions depending on whether the
            // project is saved for the user, with the configurations check passed in both cases.
            if (session.isSavedForUser) {
                buttonManager.replaceButton(
                    buttonContainers,
                    ConfiguratorMenu.ButtonKey.PROJECT_CREATE_ROOM,
                    ConfiguratorMenu.defaultMenuMode,
                    session.hasAnyConfigurations(),
                )
            } else {
                buttonManager.replaceButton(
                    buttonContainers,
                    ConfiguratorMenu.defaultMenuMode,
                    ConfiguratorMenu.ButtonKey.PROJECT_CREATE_ROOM,
                    session.hasAnyConfigurations(),
                )
            }
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.POIC)) {
            val versionCache = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
            // POIC needs the version flag and any configurator mode other than NONE; the
            // accessories and shades buttons below query configuratorMode with different flag
            // pairs and appear only for IN_APP.
            setButtonVisible(ConfiguratorMenu.ButtonKey.POIC, versionCache.isPoicDisplayed && session.configuratorMode() != ConfiguratorMode.NONE)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.CONFIGURE_ACCESSORIES)) {
            setButtonVisible(ConfiguratorMenu.ButtonKey.CONFIGURE_ACCESSORIES, session.configuratorMode(true, false) == ConfiguratorMode.IN_APP)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.CONFIGURE_SHADES)) {
            setButtonVisible(ConfiguratorMenu.ButtonKey.CONFIGURE_SHADES, session.configuratorMode(false, true) == ConfiguratorMode.IN_APP)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.POII)) {
            setButtonVisible(ConfiguratorMenu.ButtonKey.POII, session.isMultiConfigurationEditable)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.NEXT_PRODUCT) || buttons.contains(ConfiguratorMenu.ButtonKey.PREVIOUS_PRODUCT)) {
            // Both navigation buttons share one rule: the navigation flag plus exactly one
            // configuration in the project.
            val next = ModelConfiguration.isConfiguratorNavigationEnabled && session.project.allConfigurations().size == 1
            setButtonVisible(ConfiguratorMenu.ButtonKey.NEXT_PRODUCT, next)
            setButtonVisible(ConfiguratorMenu.ButtonKey.PREVIOUS_PRODUCT, next)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.WEB)) {
            val button = ConfiguratorMenu.ButtonKey.WEB
            val configuration = session.getSingleConfiguration()
            // WEB is shown only for a single non-room configuration whose furniture has a URL; no
            // single configuration gives false.
            val display = configuration?.let { !it.isRoom() && it.hasFurniture() && it.furniture().hasUrl() } ?: false
            setButtonVisible(button, display)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.BOOKMARKS)) {
            DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
            val button = ConfiguratorMenu.ButtonKey.BOOKMARKS
            // Bookmarks are Hidden when disabled or when no single non-room configuration is
            // selected, otherwise Enabled when the furniture is already bookmarked and Disabled
            // when not; activation follows Enabled, and the view is updated only when the button
            // is displayed.
            val visibility =
                if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
                    val configuration = session.getSingleConfiguration()
                    if (configuration != null && !configuration.isRoom()) {
                        val bookmarks = AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkTable
                        if (bookmarks.containsFurniture(configuration.furniture().id())) {
                            ButtonVisibility.Enabled
                        } else {
                            ButtonVisibility.Disabled
                        }
                    } else {
                        ButtonVisibility.Hidden
                    }
                } else {
                    ButtonVisibility.Hidden
                }
            val buttonView = getButtonView(button)
            button.setIsActivated(visibility == ButtonVisibility.Enabled)
            if (buttonView != null && visibility.isButtonDisplayed()) buttonView.isActivated = button.isActivated
            setButtonVisible(button, visibility.isButtonDisplayed())
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.DATASHEET)) {
            val button = ConfiguratorMenu.ButtonKey.DATASHEET
            DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
            // Any null step in the single configuration, catalog or datasheet chain yields false.
            val display = if (ModelConfiguration.isConfiguratorDatasheetEnabled) {
                session.getSingleConfiguration()?.catalog()?.datasheet() ?: false
            } else {
                false
            }
            setButtonVisible(button, display)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.DIRECT_SEND)) {
            val button = ConfiguratorMenu.ButtonKey.DIRECT_SEND
            // With direct send enabled, the button shows unless sending without recap is on, the
            // quote is limited to salable items and no basic configuration is available for sale.
            val display = ModelConfiguration.isDirectSendEnabled &&
                (!ModelConfiguration.isDirectSendWithoutRecapEnabled || !AppController.quote().onlyForSalable || session.project.basicConfigurations().any { it.isAvailableForSale })
            setButtonVisible(button, display)
        }
        if (changesAll || buttons.contains(ConfiguratorMenu.ButtonKey.VIDEOS)) {
            val button = ConfiguratorMenu.ButtonKey.VIDEOS
            // Shown only with the feature flag and a single configuration whose furniture has at
            // least one video.
            val display = ModelConfiguration.areConfiguratorVideosEnabled && session.getSingleConfiguration()?.furniture()?.videos?.isNotEmpty() ?: false
            setButtonVisible(button, display)
        }

        // In camera mode, configurator buttons among the requested keys (all of them for an empty
        // set) are enabled only while the scene state reports content displayed.
        if (AppController.apiClient().sceneController().mode3d.useCamera()) {
            val keysToUpdate = if (buttons.isEmpty()) {
                ConfiguratorMenu.configuratorButtons
            } else {
                buttons.filter { it in ConfiguratorMenu.configuratorButtons }
            }
            if (keysToUpdate.isNotEmpty()) {
                val contentDisplayed = AppController.apiClient().sceneController().userContextState.isContentDisplayed
                for (key in keysToUpdate) {
                    getButtonView(key)?.isEnabled = contentDisplayed
                }
            }
        }
    }

    /**
     * LOW_HEAP_OPTIONS only scales the loaded size by memoryScale; EXPOSURE_OPTIONS adds no memory
     * cache and no disk cache.
     */
    companion object {
        val LOW_HEAP_OPTIONS = RequestOptions().sizeMultiplier(ResourceHelper.memoryScale)
        private val EXPOSURE_OPTIONS = RequestOptions().sizeMultiplier(ResourceHelper.memoryScale).skipMemoryCache(true).diskCacheStrategy(
            DiskCacheStrategy.NONE,
        )
    }
}
