/*
 * Runs the configurator's visualization screen. It inflates one of two layouts, wires the top bar,
 * its recap banner list and the menu buttons, and answers the many view callbacks of the API
 * client by running actions against the VisualizationScreen view holder. Most callbacks either run
 * an action through withView, with the screen as receiver, or pass a block to runWhenResumed,
 * whose blocks get a fragment manager for child-fragment transactions. The catalog, datasheet and
 * replacement panels share one right-hand container and one tag, so each hide method removes
 * whichever of them is present. The inner BackHandler's handled flag is shared by isEditing,
 * updateToolboxButton and the screenshot buttons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowMetrics
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import app.drawer.BaseActivity
import app.drawer.VisualizationActivityBase
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.util.TalrerelFileProvider
import app.controller2.AppController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.ralralix.actions.ConditionalAction
import app.ralralix.actions.DeferredAddAction
import app.ralralix.actions.DeferredFragmentAction
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import app.quote.sender.MessageDialog
import app.quote.sender.ProjectCreationDialog
import app.configurator.buttons.ConfiguratorMenu as ButtonMenuController
import app.cart.adapter.RecapBannerSection
import app.controller.NavigationScreen as CatalogNavigator
import app.cart.controller.RecapController
import app.controller.RecapScreen
import app.form.FormObserver
import com.talrerel.osmose.android.jcbordelet.R
import d.a.a.a.navigation.CartRow
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.parameters.AppParameters as TutorialManager
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ViewUtils
import app.showcase.BaseContent
import app.popup.ItemPopupView.PoiItem as PoiPopupItem
import app.popup.ItemPopupView.PopupItem
import app.popup.ItemPopupView.PopupListener
import app.adapter.ItemsUpdateRunnable
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.RecyclerBuilder
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import app.core.common.data.database.DatabaseModule as DatabaseHolder
import app.cache.tables2.CompanyTable
import app.cache.database.DatabaseCache.CacheType
import app.data.cached.DataLayerManager as DataLayers
import app.datalayer.cached.VersionCache as VersionData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import app.metrics.MetricsResults
import app.ar.visualization.VisualizationScreen
import app.ar.visualization.ArCompatibilityDialogHandler
import app.ar.visualization.ArStatusRunnable
import app.ar.visualization.HelpStepHandler
import app.ar.visualization.StepHelpBinder
import app.ar.visualization.PriceTextUpdater
import app.ar.visualization.ScreenshotBinder
import app.ar.visualization.TitleTextUpdateAction
import app.ar.visualization.VisualizationTopBar
import app.ar.visualization.ArrowIconUpdate
import app.project.capture.ProjectOutputType as SendMethod
import app.configuration.ConfigPoint
import app.configuration.ConfigPointView.ToolboxTab as ToolAction
import app.configuration.ConfigPointView
import app.configuration.ConfigPointView.ToolboxMode
import app.configurator.ProjectDraft as CreationInfo
import app.configurator.ConfigurationSession as ProjectState
import app.view.ConfigurationView
import app.view.ActionListener as InputView
import app.view.LifecycleView
import app.view.LoadingView
import app.view.NavigationActions
import app.view.ProjectView
import app.view.ToggleView
import app.view.ToggleableView
import app.common.Pair2
import app.configurator3.getFlavorString as localizedString
import app.preferences.AppPreferences
import unnamed.HomeMenuClickListener
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * Implements the view interfaces the API client calls into; it registers itself with attachView in
 * onAttach and unregisters with detachView in onDetach, so callbacks can reach it between those
 * two lifecycle steps.
 */
class VisualizationMainFragment : BaseFragment<VisualizationScreen>(),
    ToggleView,
    NavigationActions,
    LoadingView,
    InputView,
    ToggleableView,
    ProjectView,
    LifecycleView,
    PopupListener,
    ConfigurationView,
    FormObserver {

    /**
     * Back and screenshot handler for the image shown over the scene. ScreenshotBinder receives it
     * in onStop and openToolbox, and its handled flag hides the toolbox button and makes isEditing
     * take the back press.
     */
    val toolboxState: BackHandler = BackHandler()
    /**
     * onResume reads first as a flag and, when it is true, hands second, possibly null, to
     * MarkReadyWithBundle.
     */
    val viewInitializationPending = Pair2<Boolean, Bundle?>(false, null)
    /**
     * Built in onCreate with the computed item width; onCreateView and updateBanner dereference it
     * with !!, so both depend on onCreate having run first, which the fragment lifecycle ensures.
     */
    var adapter: RecapBannerSection? = null
    /**
     * Read once from resources in onAttach; every catalog show and hide method passes it as the
     * third argument of beginAnimatedTransaction.
     */
    var fullscreenCatalog: Boolean = false

    var controllerBlock: ((VisualizationScreen) -> Unit)? = null

    /**
     * The resource flag is read before registering with the API client, so a callback arriving
     * after attachView already sees the final fullscreenCatalog value.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fullscreenCatalog = resources.getBoolean(
            R.bool.enable_configurator_fullscreen_catalog,
        )
        AppController.apiClient().attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screenshot angles are loaded once per fragment creation, before any view exists.
        AppController.apiClient().sceneController().loadScreenshotAngles()

        // Measures the window width to size the recap banner items.
        val activity: Activity = requireActivity()
        val screenSize = Point()
        val windowManager: WindowManager = activity.windowManager
        // API 30 added WindowManager.currentWindowMetrics and deprecated Display.getSize; older
        // devices fall back to the display size.
        if (Build.VERSION.SDK_INT >= 30) {
            val currentWindowMetrics: WindowMetrics = windowManager.currentWindowMetrics
            val bounds: Rect = currentWindowMetrics.bounds
            screenSize.x = bounds.width()
            screenSize.y = bounds.height()
        } else {
            activity.windowManager.defaultDisplay.getSize(screenSize)
        }

        // Each item is at least the dimension resource and at least a sixth of the width: on a
        // 1080 px wide window a 160 px dimension gives max(160, 180) = 180 px, and a 200 px
        // dimension gives 200 px.
        val itemWidth = Math.max(
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
            screenSize.x / 6,
        )
        adapter = RecapBannerSection(this, itemWidth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // ModelConfiguration.isConfiguratorAlbumEnabled picks the layout with a side view; both
        // layouts must hold every view VisualizationScreen looks up.
        val layoutRes: Int =
            if (ModelConfiguration.isConfiguratorAlbumEnabled) {
                R.layout.fragment_visualization__with_sideview
            } else {
                R.layout.fragment_visualization
            }

        val inflatedView = inflater.inflate(layoutRes, container, false)
        // The view holder is set up from the inflated root before withView below touches its
        // members such as topBar and the menu buttons.
        setupViewHolder(inflatedView, savedInstanceState)
        withView {
            (this@VisualizationMainFragment.host as VisualizationActivityBase).setTopBar(topBar)

            // All four buttons share HomeMenuClickListener with this fragment; only the index
            // passed first tells them apart.
            closeButton.setOnClickListener(HomeMenuClickListener(0, this@VisualizationMainFragment))
            helpButton.setOnClickListener(HomeMenuClickListener(1, this@VisualizationMainFragment))
            settingsButton.setOnClickListener(HomeMenuClickListener(2, this@VisualizationMainFragment))
            chatButton.setOnClickListener(HomeMenuClickListener(3, this@VisualizationMainFragment))

            val recapRecycler: RecyclerView = topBar.recapRecycler
            // Requires onCreate to have built the adapter; the list scrolls horizontally and is
            // not reversed.
            val recapAdapter = this@VisualizationMainFragment.adapter!!
            val layoutManager = LinearLayoutManager(recapRecycler.context, RecyclerView.HORIZONTAL, false)
            val recyclerBuilder = RecyclerBuilder()
            recyclerBuilder.recyclerView = recapRecycler
            recyclerBuilder.adapter = recapAdapter
            recyclerBuilder.layoutManager = layoutManager
            // The builder's layout manager is set on the RecyclerView here as well, before
            // addRecyclerBuilder registers the builder with the fragment.
            recyclerBuilder.recyclerView!!.layoutManager = recyclerBuilder.layoutManager
            recyclerBuilder.fixedSize = true
            this@VisualizationMainFragment.addRecyclerBuilder(recyclerBuilder)

            // OnReadyAction is handed to ViewUtils.runAfterLayout with the inflated root, so it is
            // tied to that view's layout rather than run inline here.
            ViewUtils.runAfterLayout(
                inflatedView,
                OnReadyAction(this@VisualizationMainFragment),
            )
        }
        return inflatedView
    }

    override fun onDestroyView() {
        // The activity releases this holder before super.onDestroyView, while the holder's views
        // still exist.
        withView {
            (this@VisualizationMainFragment.host as VisualizationActivityBase).releaseViewHolder(this)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Unregisters from the API client and releases the screenshot manager before
        // super.onDetach, mirroring the attachView call in onAttach.
        AppController.apiClient().detachView(this)
        AppController.apiClient().screenshotManager.release()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // HelpStepHandler runs on every resume, before any pending initialization is replayed.
        withView(HelpStepHandler)
        // When initialization is pending, the view is marked ready with the saved bundle and the
        // buttons are laid out with INSTANT, so a resume shows them in place without animation;
        // reinitializeView does the same with ANIMATE and no bundle.
        val launchTransition =
            viewInitializationPending.first
        if (launchTransition) {
            val bundle =
                viewInitializationPending.second
            val mode = AnimationMode.INSTANT
            withViewHolder(
                MarkReadyWithBundle(
                    this,
                    bundle,
                ),
                AnimateButtonsTransition(this, mode),
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // SaveStateAction writes the view's state into outState after the base class has saved its
        // own.
        withView(
            SaveStateAction(
                outState,
            ),
        )
    }

    override fun onStop() {
        // Runs ScreenshotBinder with the back handler before super.onStop, the same action
        // openToolbox runs.
        withView(
            ScreenshotBinder(toolboxState),
        )
        super.onStop()
    }

    override fun clearSelection() {
        // These two act directly through withView, while the menu and summary calls below wait on
        // runWhenResumed.
        withView(
            ClearSelectionAction,
        )
    }

    override fun reloadConfiguration() {
        withView(
            ReloadConfigurationAction,
        )
    }

    override fun showMenu() {
        // showMenu, hideSummary and showSummary each hand a fixed action object to runWhenResumed.
        runWhenResumed(
            block = ShowMenuAction,
        )
    }

    override fun hideSummary() {
        runWhenResumed(
            block = HideSummaryAction,
        )
    }

    override fun showSummary() {
        runWhenResumed(
            block = ShowSummaryAction,
        )
    }

    // The 3D scene is left alone while the camera is used with ARCore.
    fun setScenePaused(isPaused: Boolean) {
        // Both checks must pass to skip: in a camera mode on a device where ARCore is not recorded
        // as available, the scene is still paused or resumed.
        if (AppController.apiClient().state.mode3d.useCamera()) {
            if (AppPreferences.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")) {
                return
            }
        }
        // Nothing happens when the 3D child fragment is not in the child fragment manager.
        val sceneFragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (sceneFragment != null) {
            val subscriptions = this.viewHelper
            val stateRunnable = PauseOrResumeFragmentRunnable(
                sceneFragment,
                this,
                isPaused,
            )
            // The pause or resume runs on the RxJava computation scheduler, off the calling
            // thread.
            val disposable: Disposable = Completable.fromRunnable(stateRunnable)
                .subscribeOn(Schedulers.computation())
                .subscribe()
            // The disposable is stored under the key "3DState" in viewHelper, each call handing in
            // its new disposable under that same key.
            subscriptions.replaceWith(
                "3DState",
                { disposable },
            )
        }
    }

    override fun onStop2() {
        // On stop the scene is paused first, then the camera fragment is reconciled with the
        // current 3D mode; onStart2 does the same with the scene resumed.
        setScenePaused(true)
        updateCameraFragment()
    }

    override fun onStart2() {
        setScenePaused(false)
        updateCameraFragment()
    }

    /** The white page's camera step shows the camera in the occultation view; the other modes remove it. */
    private fun updateCameraFragment() {
        // The tag lookup keeps calls from stacking: in WHITEPAGE_CAMERA with the fragment already
        // present, or in any other mode with it absent, nothing is scheduled.
        val shown = childFragmentManager.findFragmentByTag("camera_fragment_tag") != null
        val cameraMode = AppController.apiClient().state.mode3d == Mode3d.WHITEPAGE_CAMERA
        if (cameraMode && !shown) {
            runWhenResumed(block = AddCameraFragment)
        } else if (!cameraMode && shown) {
            runWhenResumed(block = RemoveCameraFragment)
        }
    }

    fun onScreenshotTaken(isProjectScreenshot: Boolean) {
    }

    override fun updateBanner(bannerState: ConfigurationView.VisibilityState, isUpdated: Boolean, recap: TopBannerRecap) {
        // Rebuilds the top bar from the current project state: visibility of the whole bar, price
        // mode, recap banner items and height, collapse arrow, price and title.
        withView {
            val topBar = topBar
            val recapSection = this@VisualizationMainFragment.adapter!!

            val projectState = AppController.apiClient().currentState()
            // An empty selection is passed as null, as in the price string below, so the
            // visibility test and the displayed price cover the same configurations.
            val displayPrice = projectState.project.displayPrice(
                if (projectState.selectedConfigurationIds.isEmpty()) {
                    null
                } else {
                    projectState.selectedConfigurationIds
                },
            )

            // The recap is shown unless DISABLED; HIDDEN still shows it, but collapsed further
            // down.
            val displayRecap = bannerState != ConfigurationView.VisibilityState.DISABLED
            // The saved name is used only when the project is saved for the user, has a name and
            // no configuration is selected, since any selection, even one, counts as active here.
            val hasName =
                projectState.isSavedForUser && projectState.project.name().isNotEmpty()
            val multiSelectionActive =
                !projectState.selectedConfigurations.isEmpty()
            val emptyPrice = ""
            val title: String

            if (hasName && !multiSelectionActive) {
                title = projectState.project.name()
            } else {
                // With a single configuration its furniture name is the title, and a null or blank
                // name gives an empty title, which later hides the title block.
                val selectedConfiguration = projectState.getSingleConfiguration()
                if (selectedConfiguration != null) {
                    val name: String? = selectedConfiguration.furniture().name()
                    title = if (name == null || name.isBlank()) "" else name
                } else {
                    // For example, three selected configurations give "3 " followed by the
                    // localized multiple-selection text; 50 is only the builder's initial
                    // capacity.
                    title = if (multiSelectionActive) {
                        java.lang.StringBuilder(50).append(
                            projectState.selectedConfigurations.size,
                        ).append(" ").append(
                            Model.instance()
                                .text(Strings.CONFIGURATOR_SELECTION_MULTIPLE),
                        ).toString()
                    } else {
                        // With nothing selected, the localized template is formatted with the
                        // number of basic configurations in the project as its only argument.
                        val nConfigs = Model.instance()
                            .text(Strings.CONFIGURATOR_N_PRODUCTS)
                        String.format(nConfigs, projectState.project.basicConfigurations().size)
                    }
                }
            }

            // The cart status counts only if the top bar enables it and the project's cart status
            // is not HIDDEN.
            val showCartStatus =
                topBar.cartStatusEnabled &&
                    projectState.cartStatus() != ProjectState.CartStatus.HIDDEN

            // The bars stay up if any one of recap, price, non-blank title or cart status is
            // shown; with the recap DISABLED, no price, a blank title and no cart status they
            // animate away.
            topBar.animateBars(
                displayRecap || displayPrice || !title.isBlank() || showCartStatus,
                AnimationMode.ANIMATE,
            )
            // The price legend and colors are refreshed only when the mode actually changes, for
            // example when a configuration with variants first enters the project.
            val priceDisplayMode =
                if (projectState.project.hasConfigurationWithVariants()) {
                    VisualizationTopBar.PriceDisplayMode.INDICATIVE_PRICE_VARIANTS
                } else {
                    VisualizationTopBar.PriceDisplayMode.INDICATIVE_PRICE_SIMPLE
                }
            if (priceDisplayMode != topBar.priceMode) {
                topBar.priceMode = priceDisplayMode
                topBar.updatePriceLegend()
                topBar.updateColors()
            }
            // The stored recapShown is passed as the previous state before being overwritten, so
            // the next call compares against what is shown now.
            topBar.setVisibleAnimated(
                topBar.recapShown,
                displayRecap,
                topBar.recapBanner,
                topBar.fadeInTransition,
                topBar.fadeOutTransition,
                null,
            )
            topBar.recapShown = displayRecap

            // Items are replaced only when the caller marks the recap as updated; otherwise the
            // banner keeps its current list.
            if (isUpdated) {
                if (recap == null) {
                    topBar.recapRecycler.post(ItemsUpdateRunnable(recapSection, emptyList<RecapBannerSection.RecapBannerItem>()))
                } else {
                    // Each row from CartRow.buildRows is wrapped for the adapter, and the new list
                    // is posted to the RecyclerView so the update runs later on the UI thread's
                    // queue, not inside this pass.
                    val newItems = ArrayList<RecapBannerSection.RecapBannerItem>()
                    for (recapItem in CartRow.buildRows(recap.items, false)) {
                        val item = RecapBannerSection.RecapBannerItem(recapSection, recapItem)
                        newItems.add(item)
                    }
                    topBar.recapRecycler.post(ItemsUpdateRunnable(recapSection, newItems))
                }
            }

            // HIDDEN collapses the banner's height with a decelerating curve; any other shown
            // state expands it with an overshoot, both over 300 ms, and nothing animates while the
            // recap is off.
            val collapseRecap = bannerState == ConfigurationView.VisibilityState.HIDDEN
            if (topBar.recapShown) {
                val animationType = if (collapseRecap) {
                    AnimationType.COLLAPSE_HEIGHT
                } else {
                    AnimationType.EXPAND_HEIGHT
                }
                val interpolator: BaseInterpolator = if (collapseRecap) {
                    DecelerateInterpolator()
                } else {
                    OvershootInterpolator()
                }

                val recapAnimation = AnimationBuilder(topBar.recapBanner, animationType, null)
                recapAnimation.setInterpolator(interpolator)
                recapAnimation.duration = 300L
                recapAnimation.start()
            }

            // The collapse button always fades out, and ArrowIconUpdate runs when that animation
            // ends, with the same collapse flag.
            val button: TalrerelImageButton = topBar.collapseButton
            val buttonAnimation = AnimationBuilder(button, AnimationType.ALPHA_OUT, null)
            buttonAnimation.onEnd = ArrowIconUpdate(topBar, collapseRecap)
            buttonAnimation.start()

            // The price string uses the same selection-or-null rule as displayPrice; with no price
            // the empty string is bound.
            val priceTitle: String = if (displayPrice) {
                projectState.project.getTotalPriceAsStringWithMoneySymbol(
                    if (!projectState.selectedConfigurationIds.isEmpty()) {
                        projectState.selectedConfigurationIds
                    } else {
                        null
                    },
                )
            } else {
                emptyPrice
            }

            // Price and title follow the same pattern as the recap: previous flag, new flag,
            // container, the expand transition for both directions, and a binder that sets the
            // text, then the new flag is stored.
            val priceWasVisible = topBar.priceVisible
            val priceContainer: View = topBar.priceLayout
            val priceTransition: Transition = topBar.expandTransition
            val priceBinder = PriceTextUpdater(topBar, priceTitle)
            topBar.setVisibleAnimated(
                priceWasVisible,
                displayPrice,
                priceContainer,
                priceTransition,
                priceTransition,
                priceBinder,
            )
            topBar.priceVisible = displayPrice

            val hasTitle = !title.isBlank()
            val titleWasVisible = topBar.titleVisible
            val titleContainer: View = topBar.titleLayout
            val titleTransition: Transition = topBar.expandTransition
            val titleBinder = TitleTextUpdateAction(topBar, title)
            topBar.setVisibleAnimated(
                titleWasVisible,
                hasTitle,
                titleContainer,
                titleTransition,
                titleTransition,
                titleBinder,
            )
            topBar.titleVisible = hasTitle
        }
    }

    override fun showProject(captureProject: Project) {
        // The snackbar offers to open the captured project through SetProjectAction; controller
        // must be set, or the !! throws.
        val snackBarText =
            localizedString(R.string.sentence_success_saved)
        controller!!.showSnackbar(
            snackBarText,
            buttonText = localizedString(R.string.open_project),
            onButtonClick = SetProjectAction(captureProject),
        )
    }

    override fun showChoices(classesToUpdate: List<ConfigPointView.ToolboxTab?>, requiresCallbackAfterUpdate: Boolean) {
        // Null tabs are dropped before ApplyToolActionsAction receives the list.
        withView(
            ApplyToolActionsAction(
                classesToUpdate.filterNotNull(),
                requiresCallbackAfterUpdate,
            ),
        )
    }

    override fun showVideos(configuration: Configuration) {
        runWhenResumed(
            block = AddVideosFragment(configuration),
        )
    }

    override fun showRecap(metrics: MetricsResults) {
        // Metrics stay hidden unless ModelConfiguration.isMetricsDisplayEnabled is set.
        if (!ModelConfiguration.isMetricsDisplayEnabled) {
            return
        }

        withView {
            // The metrics panel is inflated once and then found again by its id on later calls;
            // adding it assumes the root is a RelativeLayout, or the cast throws.
            var metricsLayout = findView(R.id.test_metrics_display) as ViewGroup?
            if (metricsLayout == null) {
                val layoutInflater = this@VisualizationMainFragment.layoutInflater
                val newLayout = layoutInflater.inflate(
                    R.layout.configurator_metrics,
                    root as ViewGroup,
                    false,
                ) as ViewGroup
                metricsLayout = newLayout
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                )
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)

                (root as RelativeLayout).addView(metricsLayout, layoutParams)
            }

            // The bottom margin equals the bottom button layout's content extent, so the panel
            // sits just above those buttons on every update.
            val bottomOffset = buttonContainers.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM).contentExtent
            val params = metricsLayout.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = bottomOffset
            val column1View: TextView = metricsLayout.findViewById<TalrerelTextView>(R.id.test_metrics_column_1)

            val column2View: TextView = metricsLayout.findViewById<TalrerelTextView>(R.id.test_metrics_column_2)

            val labels = StringBuilder()
            val values = StringBuilder()
            var first = true

            // Lines with both parts blank are skipped and a label without a value is wrapped in
            // <b> tags; lines ("fps", "60"), ("Scene", "") and ("", "") give labels
            // "fps\n<b>Scene</b>" and values "60\n".
            for (entry in metrics.lines) {
                val name = entry.label
                val value = entry.value
                if (name.isBlank() && value.isBlank()) {
                    continue
                }
                if (!first) {
                    labels.append('\n')
                    values.append('\n')
                }
                if (value.isBlank()) {
                    labels.append("<b>$name</b>")
                } else {
                    labels.append(name)
                }
                values.append(value)
                first = false
            }
            // If every line was skipped the panel fades out; otherwise both columns get their text
            // and it fades in.
            if (labels.isBlank() && values.isBlank()) {
                AnimationBuilder(metricsLayout, AnimationType.ALPHA_OUT, null).start()
            } else {
                column1View.text = labels
                column2View.text = values
                AnimationBuilder(metricsLayout, AnimationType.ALPHA_IN, null).start()
            }
        }
    }

    override fun goHome() {
        // goHome waits on runWhenResumed, while goBack and openMenu act at once through withView.
        runWhenResumed(
            block = GoHomeAction,
        )
    }

    override fun goBack() {
        withView(
            GoBackAction,
        )
    }

    override fun openMenu() {
        withView(
            OpenMenuAction,
        )
    }

    // The toolbox button is only shown when no toolbox is open.
    fun updateToolboxButton() {
        withView {
            // A shown screenshot (handled true) also hides the button, even with no toolbox open.
            val noToolbox = AppController.apiClient().configPointController().toolboxMode == ToolboxMode.NO_TOOLBOX
            val fragment = this@VisualizationMainFragment
            val visible = if (!fragment.toolboxState.handled) noToolbox else false
            fragment.controller!!.setToolbarVisible(visible)
        }
    }

    override fun isEnabled(): Boolean {
        // An open tool (a view's panel, the point of information, the toolbox) is closed first,
        // without consulting the view holder.
        if (AppController.apiClient().configPointController().isToolboxClosed()) {
            return true
        }
        // Reached only when isToolboxClosed reports false; the result is cast to Boolean, and
        // FalseSupplierFunction is passed with the pending-callback action, as in
        // consumeExternalDismiss and isHighlighted.
        return withViewHolder(
            FalseSupplierFunction,
            RunPendingCallbackAction,
        ) as Boolean
    }

    fun onProjectOpened(isReopen: Boolean) {
        runWhenResumed(
            block = ProjectOpenedAction,
        )
    }

    override fun showOrderPanel(recapStyle: ConfigurationView.ConfigurationTab) {
        // The requested tab goes to RecapToolAdder; hideOrderPanel ignores its tab and always
        // removes the add-to-cart tool.
        runWhenResumed(
            block = RecapToolAdder(recapStyle),
        )
    }

    override fun hideOrderPanel(recapStyle: ConfigurationView.ConfigurationTab) {
        runWhenResumed(
            block = RemoveToolAddToCartAction,
        )
    }

    override fun exportFile(photo: File?, source: InputView.Action?) {
        // recapController runs first, so a null or unsupported source fails there with
        // IllegalArgumentException before source!! is reached.
        recapController(
            source,
        ).exportFile(
            photo,
            source!!,
        )
    }

    override fun showPointOfInformation(poii: PointOfInformation) {
        // The point of information is shown in the popup with this fragment as its PopupListener.
        runWhenResumed {
            poiPopup.show(
                this@VisualizationMainFragment,
                PoiPopupItem(poii),
                AnimationMode.ANIMATE,
            )
        }
    }

    override fun hidePointOfInformation() {
        runWhenResumed {
            poiPopup.dismiss(AnimationMode.ANIMATE)
        }
    }

    fun showEffectResult(effectResult: File) {
        runWhenResumed(
            block = SetFileAction(effectResult),
        )
    }

    override fun showConfigurationPanel(configuration: Configuration) {
        // Opens the datasheet of the configuration's furniture in the right toolbox container,
        // under the tag the hide methods look for.
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            val child: CategoryChild = configuration.furniture()
            val catalog: Catalog = child.catalog()
            // The companies cache is fetched from the configuration store and cast to
            // CompanyTable; the same lookup appears in showCatalog and showCollection.
            val companyCache = DatabaseHolder.instance!!.configurationStore.get(CacheType.COMPANIES) as CompanyTable
            val furnitureCatalog: Catalog = child.catalog()
            // A furniture catalog with no company gives a null company, as in the catalog and
            // replacement paths.
            val company: Company? = companyCache.findByCatalog(furnitureCatalog)
            val pair = CatalogItem.ConfigurationPair(child.id())
            val fragment = MultiCatalogFragment.create(
                CatalogNavigator.ScreenPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                CatalogItem(
                    CatalogItem.DisplayMode.DATASHEET,
                    catalog,
                    company,
                    configurationPair = pair,
                ),
            )
            // commitNow applies the add synchronously, so the fragment is attached when the block
            // returns.
            beginAnimatedTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showDetails() {
        runWhenResumed(
            block = ShowDetailsAction,
        )
    }

    override fun hideDetails() {
        runWhenResumed(
            block = HideDetailsAction,
        )
    }

    override fun showWarnings() {
        runWhenResumed(
            block = ShowWarningsAction,
        )
    }

    override fun refresh() {
        runWhenResumed(
            block = RefreshAction,
        )
    }

    override fun hideWarnings() {
        runWhenResumed(
            block = HideWarningsAction,
        )
    }

    override fun showCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
        runWhenResumed(
            block = AddCategoryChooserFragment(categoryChooser),
        )
    }

    override fun showShadeCategoryChooser(chooser: ConfigurationViewCategoryChooser) {
        // The shade chooser is shown exactly as a regular category chooser.
        showCategoryChooser(chooser)
    }

    override fun hideShadeCategoryChooser() {
        runWhenResumed(
            block = RemoveCategoryChooserFragment,
        )
    }

    override fun hideConfigPoint(sameToolbox: Boolean) {
        runWhenResumed(
            block = RemoveDorraRenAction,
        )
    }

    override fun showToolPanel() {
        runWhenResumed(
            block = AddToolProjectMenuAction,
        )
    }

    override fun hideToolPanel() {
        runWhenResumed(
            block = RemoveToolProjectMenuAction,
        )
    }

    override fun showOptionsPanel() {
        runWhenResumed(
            block = AddSettingsFragment,
        )
    }

    override fun hideOptionsPanel() {
        runWhenResumed(
            block = RemoveSettingsFragment,
        )
    }

    override fun hideVideos() {
        runWhenResumed(
            block = RemoveVideosFragment,
        )
    }

    override fun showEmptyState() {
        runWhenResumed(
            block = ShowEmptyStateAction,
        )
    }

    override fun setHighlighted(enabled: Boolean) {
        withView(
            SetPoiiActivatedAction(enabled),
        )
    }

    /**
     * Help is always reported as disabled and never scheduled for this screen.
     */
    override val isHelpDisabled: Boolean
        get() = true

    override val shouldScheduleHelp: Boolean
        get() = false

    /**
     * Info clicks from the popup do nothing here.
     */
    override fun onInfoClicked(item: PopupItem) {}

    override fun setLocked(enabled: Boolean) {
        withView(
            SetPoicActivatedAction(enabled),
        )
    }

    /**
     * Reading this property has side effects: with a screenshot shown it runs handleBack and
     * returns true; otherwise it refreshes the toolbox button and returns false.
     */
    override val isEditing: Boolean get() {
        val handled = if (toolboxState.handled) {
            toolboxState.handleBack()
            true
        } else {
            false
        }
        if (handled) {
            return true
        }

        updateToolboxButton()
        return false
    }

    override fun goNext() {
        withView {
            // The touch intercept view is visible exactly while the user tutorial is displayed.
            val tutorialState = AppController.apiClient().state.userTutorialState
            if (tutorialState.isDisplayed) {
                touchInterceptView.visibility = View.VISIBLE
            } else {
                touchInterceptView.visibility = View.GONE
            }

            if (tutorialState.isDisplayed) {
                // Records this screen as displayed under "CONFIGURATOR_SCREEN_ID", the key matches
                // also answers to, then shows the help step; otherwise a null step is bound.
                TutorialManager.setScreenDisplayed(context, "CONFIGURATOR_SCREEN_ID")
                val fragment = this@VisualizationMainFragment
                fragment.withView(HelpStepHandler(fragment, null))
            } else {
                val fragment = this@VisualizationMainFragment
                fragment.withView(StepHelpBinder(fragment, null))
            }
        }
    }

    override fun showPreview(stateToSend: ProjectState, source: InputView.Action?) {
        // The second recapController call finds the controller already initialized by the first,
        // so init runs at most once here.
        val controller = recapController(source)
        val screen: RecapScreen = recapController(source).recapScreen
        // The recap fragment is added to the right container only when not yet visible, then the
        // given state's details are shown in it.
        if (!screen.isVisible()) {
            screen.showRecapFragment(openingMode, R.id.visualization_toolbox_right_container)
        }
        controller.showDetails(stateToSend)
    }

    fun reinitializeView() {
        // The block is handed to runWhenViewReady with null as the second argument; it marks the
        // view ready without a bundle and animates the buttons.
        runWhenViewReady({
            val mode = AnimationMode.ANIMATE
            withViewHolder(
                MarkReadyWithBundle(this, null),
                AnimateButtonsTransition(this, mode),
            )
        }, null)
    }

    fun applyButtonLayout(now: Boolean) {
        // ApplyButtonLayoutAnimation receives the now flag unchanged.
        withView(
            ApplyButtonLayoutAnimation(now),
        )
    }

    override fun onDraftChanged(creationInfo: CreationInfo?) {
        // A null draft throws at the !!; otherwise the project is created from the API client's
        // current state.
        AppController.projectActions.createProject(AppController.apiClient().currentState(), creationInfo!!)
    }

    override fun dismissAll() {
        runWhenResumed(
            block = DismissAllAction,
        )
    }

    override fun createViewHolder(root: View): VisualizationScreen {
        // The view holder type for this fragment is always a VisualizationScreen over the given
        // root.
        return VisualizationScreen(root)
    }

    override fun matches(key: Any): Boolean {
        // Only the "CONFIGURATOR_SCREEN_ID" key matches; it shows the help step and returns true,
        // any other key returns false.
        if ("CONFIGURATOR_SCREEN_ID" == key) {
            withView(HelpStepHandler(this, null))
            return true
        }
        return false
    }

    override fun onCloseClicked() {
        // Closing the popup clears the controller's point of information.
        AppController.apiClient().configPointController().pointOfInformation = null
    }

    override fun showCatalog(filters: Configuration?, selection: Category?) {
        // Opens the multi-catalog browser; the selection category does not change what is built,
        // only filters does.
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            // With a configuration, a collection item is built around its furniture, catalog,
            // company and collection so the browser can start from it; without one no item is
            // passed.
            val configurationItem: CatalogItem? = if (filters != null) {
                val pair = CatalogItem.ConfigurationPair(filters.furniture().id())
                pair.configuration = filters
                val companyCache = DatabaseHolder.instance!!.configurationStore.get(CacheType.COMPANIES) as CompanyTable
                val furnitureCatalog: Catalog = filters.furniture().catalog()
                val company: Company? = companyCache.findByCatalog(furnitureCatalog)
                val collection: FCollection? = filters.collection()
                CatalogItem(
                    CatalogItem.DisplayMode.COLLECTION,
                    filters.furniture().catalog(),
                    company,
                    collection = collection,
                    configurationPair = pair,
                )
            } else {
                null
            }
            val rootItem = CatalogItem.createTopLevel(context)
            val versionData = DataLayers.instance!!.get(DataLayers.DataLayerType.VERSION) as VersionData
            var bookmarksItem: CatalogItem? = null
            // When bookmarks are enabled, the catalog from findCatalog(false) must exist, or
            // catalog!! throws.
            if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
                val catalog: Catalog? = DataLayers.instance!!.catalogs.findCatalog(false)
                val companyCache = DatabaseHolder.instance!!.configurationStore.get(CacheType.COMPANIES) as CompanyTable
                val company: Company? = companyCache.findByCatalog(catalog!!)
                bookmarksItem = CatalogItem(CatalogItem.DisplayMode.BOOKMARKS, catalog, company)
            }
            val fragment = MultiCatalogFragment.create(
                CatalogNavigator.ScreenPlacement.MULTI_CATALOG_IN_VISUALIZATION,
                rootItem,
                configurationItem,
                bookmarksItem,
            )
            // Added under the shared "MultiCatalogFragmentTag" in the same container as the
            // datasheet and replacement panels.
            beginAnimatedTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showCollection(toReplace: Configuration) {
        // Opens the catalog in replacement mode for the given configuration, starting from its
        // collection.
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            val pair = CatalogItem.ConfigurationPair(toReplace.furniture().id())
            pair.configuration = toReplace
            val companyCache = DatabaseHolder.instance!!.configurationStore.get(CacheType.COMPANIES) as CompanyTable
            val furnitureCatalog: Catalog = toReplace.furniture().catalog()
            val company: Company? = companyCache.findByCatalog(furnitureCatalog)
            val fragment = MultiCatalogFragment.create(
                CatalogNavigator.ScreenPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
                collectionItem = CatalogItem(
                    CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT,
                    toReplace.furniture().catalog(),
                    company,
                    collection = toReplace.collection(),
                    configurationPair = pair,
                ),
            )
            beginAnimatedTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun hideCatalog() {
        // hideCatalog, hideConfigurationPanel and hideCollection share the tag, so each removes
        // whichever catalog fragment is present, and does nothing when none is.
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (fragment != null) {
                beginAnimatedTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
        }
    }

    override fun hideConfigurationPanel() {
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (fragment != null) {
                beginAnimatedTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
        }
    }

    override fun hideCollection() {
        runWhenResumed { fm ->
            val fullscreen = fullscreenCatalog
            val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (fragment != null) {
                beginAnimatedTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
        }
    }

    override fun showOverlay() {
        // The overlay lives in the activity, so the activity's fragment manager is used and the
        // activity must be a BaseActivity.
        withActivityFragmentManager { fm ->
            val activity = this@VisualizationMainFragment.activity as BaseActivity
            val fragment = RalralixFragment()
            // The overlay is emptied before RalralixFragment is added with a fade, then the
            // overlay container itself fades in.
            activity.overlayView.removeAllViews()
            fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(activity.overlayView.id, fragment, "RalralixFragmentTag")
                .commitNow()
            val overlay: ViewGroup = activity.overlayView
            AnimationBuilder(overlay, AnimationType.ALPHA_IN, null).start()
        }
    }

    override fun hideOverlay() {
        // The fragment is removed only if found, but the overlay container fades out in either
        // case.
        withActivityFragmentManager { fm ->
            val activity = this@VisualizationMainFragment.activity as BaseActivity
            val fragment = fm.findFragmentByTag("RalralixFragmentTag")
            if (fragment != null) {
                fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(fragment)
                    .commitNow()
            }
            val overlay: ViewGroup = activity.overlayView
            AnimationBuilder(overlay, AnimationType.ALPHA_OUT, null).start()
        }
    }

    fun showProjectCreation() {
        // Creates the project creation dialog for the current project with this fragment as
        // listener; as a FormObserver it receives drafts through onDraftChanged.
        val block: VisualizationScreen.(FragmentManager) -> Unit = { fm ->
            val context = this@VisualizationMainFragment.requireContext()
            val dialog = ProjectCreationDialog.newInstance(
                context,
                AppController.apiClient().currentState().project,
            )
            dialog.setListener(this@VisualizationMainFragment)
            dialog.show(fm, "VisualizationProjectCreation")
        }
        // The same block is wrapped twice, in a DeferredFragmentAction and a DeferredAddAction,
        // and both are handed to runWhenViewReady.
        runWhenViewReady(DeferredFragmentAction(this, block, true), DeferredAddAction(this, true, block))
    }

    fun onArSessionStarted() {
        // Camera buttons are refreshed on every session start, before the compatibility check.
        updateCameraButtons()
        val context = requireContext()
        val preferences = AppPreferences
        // The dialog is considered only while the "AR_CORE_COMPATIBILITY_POPUP" preference is
        // false, and shown only when ARCore support is enabled in resources but not available on
        // the device.
        if (!preferences.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val arCoreAvailable = preferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            if (resources.getBoolean(R.bool.enable_arcore_support) && !arCoreAvailable) {
                val title = localizedString(R.string.information)
                val message = localizedString(R.string.arcore_unsupported)
                val positiveText = localizedString(R.string.ok)
                val dialog = MessageDialog()
                val bundle = Bundle()
                bundle.putString("TitleKey", title)
                bundle.putString("MessageKey", message)
                bundle.putString("PositiveTextKey", positiveText)
                // The dialog has no cancel button and cannot be cancelled, so it closes through
                // its confirm handler.
                bundle.putBoolean("CancelButtonKey", false)
                dialog.arguments = bundle
                dialog.isCancelable = false
                dialog.onConfirm = ArCompatibilityDialogHandler(this)
                dialog.show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
            }
        }
    }

    fun openToolbox() {
        // Same action as onStop, with the same back handler.
        withView(ScreenshotBinder(toolboxState))
    }

    fun setCaptureEnabled(enabled: Boolean) {
        runWhenResumed(
            block = SetCaptureFlagAction(enabled),
        )
    }

    override fun showConfigPoint(target: ConfigPoint) {
        runWhenResumed(
            block = ShowDorraRenAction(target),
        )
    }

    override fun updateCameraButtons() {
        withView {
            val activity: FragmentActivity = this@VisualizationMainFragment.requireActivity()
            val cameraState = AppController.apiClient().state.userContextState
            val arCoreAvailable = AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            // The AR status update is posted to the root view so it runs later on the UI thread
            // with the current camera state.
            root.post(ArStatusRunnable(this, cameraState, activity, arCoreAvailable))
            // In a camera mode the camera-modes button group is toggled with false, where onAction
            // toggles groups with true.
            if (AppController.apiClient().state.mode3d.useCamera()) {
                buttonManager.toggleGroup(buttonContainers, ButtonMenuController.ButtonKey.CAMERA_MODES, false, null)
            }
        }
    }

    fun canLeave(): Boolean {
        // Leaving is allowed only while the dialog manager has no open dialog.
        return !AppController.apiClient().dialogManager.hasOpenDialogs()
    }

    override fun onAction(input: InputView.Action) {
        withView {
            when (input) {
                // The cart and both direct send buttons all end in projectActions.exportTo; only
                // the send method differs.
                InputView.Action.ADD_TO_CART, InputView.Action.DIRECT_SEND_BUTTON_MAIN, InputView.Action.DIRECT_SEND_BUTTON_SECONDARY -> {
                    val sendMethod: SendMethod = when (input) {
                        InputView.Action.ADD_TO_CART -> SendMethod.CART
                        InputView.Action.DIRECT_SEND_BUTTON_MAIN -> {
                            val context = this@VisualizationMainFragment.requireContext()
                            // The direct sender style is read once from the resources, then cached.
                            if (!DirectSenderPolicy.senderModeResolved) {
                                // A cached style is reused; otherwise the resource value is read
                                // and its resource id mapped, so direct_sender_style_link gives
                                // LINK and an unknown id gives DISABLED.
                                var style = DirectSenderPolicy.cachedStyle
                                if (style == null) {
                                    val value = TypedValue()
                                    context.resources.getValue(R.id.direct_sender_style_value, value, true)
                                    style = when (value.resourceId) {
                                        R.id.direct_sender_style_disabled -> DirectSenderPolicy.DirectSenderStyle.DISABLED
                                        R.id.direct_sender_style_enabled -> DirectSenderPolicy.DirectSenderStyle.ENABLED
                                        R.id.direct_sender_style_link -> DirectSenderPolicy.DirectSenderStyle.LINK
                                        else -> DirectSenderPolicy.DirectSenderStyle.DISABLED
                                    }
                                }
                                DirectSenderPolicy.cachedStyle = style
                                var method: SendMethod? = null
                                // When the style is DISABLED the stored send method stays null,
                                // and the main direct send button then sends nothing.
                                if (style != DirectSenderPolicy.DirectSenderStyle.DISABLED) {
                                    // For any other style the method comes from
                                    // AppController.quote(), and is replaced by MAIL when that
                                    // method enables mail.
                                    method = AppController.quote()
                                    if (method.enableMail()) {
                                        method = SendMethod.MAIL
                                    }
                                }
                                DirectSenderPolicy.senderMode = method
                                DirectSenderPolicy.senderModeResolved = true
                            }
                            // Once resolved, later presses reuse the stored mode; a null mode
                            // leaves withView here and nothing is exported.
                            DirectSenderPolicy.senderMode ?: return@withView
                        }
                        InputView.Action.DIRECT_SEND_BUTTON_SECONDARY -> {
                            val context = this@VisualizationMainFragment.requireContext()
                            // A null mail sender mode likewise ends the action without exporting.
                            DirectSenderPolicy.resolveMailSenderMode(context) ?: return@withView
                        }
                        else -> throw IllegalArgumentException("Unsupported input : $input")
                    }
                    AppController.projectActions.exportTo(sendMethod, input)
                }
                InputView.Action.CAMERA_MODES, InputView.Action.MENU_CONFIGURATOR, InputView.Action.MENU_END_ACTIONS, InputView.Action.MENU_GENERAL -> {
                    val menu = when (input) {
                        InputView.Action.CAMERA_MODES -> ButtonMenuController.ButtonKey.CAMERA_MODES
                        InputView.Action.MENU_CONFIGURATOR -> ButtonMenuController.ButtonKey.MENU_CONFIGURATOR
                        InputView.Action.MENU_END_ACTIONS -> ButtonMenuController.ButtonKey.MENU_END_ACTIONS
                        InputView.Action.MENU_GENERAL -> ButtonMenuController.ButtonKey.MENU_GENERAL
                        else -> throw IllegalArgumentException("Unsupported submenu : $input")
                    }
                    // Each submenu action toggles its button group with true.
                    buttonManager.toggleGroup(buttonContainers, menu, true, null)
                }
                // The white page's cancel action finishes the activity; every other action does
                // nothing here.
                InputView.Action.WHITEPAGE_CANCEL -> this@VisualizationMainFragment.requireActivity().finish()
                else -> {}
            }
        }
    }

    fun recapController(source: InputView.Action?): RecapController {
        // Only ADD_TO_CART and the two direct send buttons map to a recap controller; any other
        // source, including null, throws, so exportFile and sendProject must only be called with
        // those inputs.
        val sourceGroup: CatalogNavigator.ScreenPlacement = when (source) {
            InputView.Action.ADD_TO_CART -> CatalogNavigator.ScreenPlacement.RECAP_CART
            InputView.Action.DIRECT_SEND_BUTTON_MAIN, InputView.Action.DIRECT_SEND_BUTTON_SECONDARY -> CatalogNavigator.ScreenPlacement.RECAP_SEND
            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }

        // The tab is cast to RecapController, and init runs only when the controller is not ready,
        // so repeated calls reuse it.
        val controller = this.controller!!.getTab(sourceGroup) as RecapController
        if (!controller.isReady()) {
            controller.init()
        }
        return controller
    }

    fun isHighlighted(): Boolean {
        // Same two-argument pattern as isEnabled, with HighlightedCheck as the check.
        return withViewHolder(FalseSupplierFunction, HighlightedCheck) as Boolean
    }

    override fun onVisualizeClicked(item: PopupItem) {}

    override fun openSettings() {
        // As the configurator's settings button does (HomeMenuClickListener, mode 2).
        SettingsActivity.start(requireActivity(), null)
    }

    override fun setSpinnerVisible(isVisible: Boolean) {
        // The safe call makes this a no-op when no controller is set, unlike the !! uses
        // elsewhere.
        controller?.setLoading(isVisible)
    }

    override fun hideSpinner() {
        setSpinnerVisible(false)
    }

    override fun setBusy(isBusy: Boolean) {
        setSpinnerVisible(isBusy)
    }

    override fun setExpanded(isExpanded: Boolean) {
        // Expanded shows the details, collapsed hides them, both through runWhenResumed.
        if (isExpanded) {
            showDetails()
        } else {
            hideDetails()
        }
    }

    override fun showConfiguration(configuration: Configuration) {
        // The given configuration is not used; the whole configuration view is reloaded.
        reloadConfiguration()
    }

    override fun showAccessoryChoice(configPoint: ConfigPoint) {
        // An accessory choice opens the same config point view as showConfigPoint.
        showConfigPoint(configPoint)
    }

    override fun hideMenu() {
        withView(SlideButtonsOutAction)
    }

    override fun showWelcome() {
        withView(HelpStepHandler(this, null))
    }

    override fun hideWelcome() {
        // A null step hides the help bubble.
        withView(StepHelpBinder(this, null))
    }

    override fun hideEmptyState() {
        // Leaving the empty state reloads the configuration with the same action as
        // reloadConfiguration.
        withView(ReloadConfigurationAction)
    }

    override fun showDatasheet(dataSheetFile: File?) {
        // A null file does nothing.
        if (dataSheetFile == null) {
            return
        }
        // The datasheet opens in the viewer the device offers, through the app's file provider.
        val context = requireContext()
        // The MIME type comes from the content resolver for the provider URI, and the read grant
        // lets the chosen viewer open it.
        val uri = TalrerelFileProvider.getUri(context, dataSheetFile)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, context.contentResolver.getType(uri))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }

    override fun showCategory(configuration: Configuration, category: Category) {
        showCatalog(configuration, category)
    }

    override fun setTab(configurationTab: ConfigurationView.ConfigurationTab) {
        handleTabAction(configurationTab)
    }

    override fun handleTabAction(configurationTab: ConfigurationView.ConfigurationTab) {
        // NONE deselects: the order panel closes.
        if (configurationTab == ConfigurationView.ConfigurationTab.NONE) {
            hideOrderPanel(configurationTab)
        } else {
            showOrderPanel(configurationTab)
        }
    }

    override fun showCartBadge() {
        withView {
            // The cart button is activated for the badge if the screen has one; a missing button
            // is skipped by the safe call.
            getButtonView(ButtonMenuController.ButtonKey.CART)?.isActivated = true
        }
    }

    override fun hideCartBadge() {
        withView {
            getButtonView(ButtonMenuController.ButtonKey.CART)?.isActivated = false
        }
    }

    override fun setCartVisible(isVisible: Boolean) {
        withView {
            setButtonVisible(ButtonMenuController.ButtonKey.CART, isVisible)
        }
    }

    override fun showPricing() {
        withView {
            // showPricing only makes the price toggle visible; nothing here hides it.
            setButtonVisible(ButtonMenuController.ButtonKey.PRICE_TOGGLE, true)
        }
    }

    override fun showPriceRecap() {
        showSummary()
    }

    override fun hasPendingChanges(): Boolean {
        // Pending changes are those the config point controller reports.
        return AppController.apiClient().configPointController().hasChanges()
    }

    override fun showConfigurationOptions(configuration: Configuration) {
        showConfigurationPanel(configuration)
    }

    override fun hideConfigurationOptions(configuration: Configuration) {
        hideConfigurationPanel()
    }

    override fun consumeDismiss(): Boolean {
        // A screenshot held open over the scene takes the dismiss (see isEditing).
        return isEditing
    }

    override fun consumeExternalDismiss(): Boolean {
        // A pending dismiss callback of the center view takes it.
        return withViewHolder(FalseSupplierFunction, RunPendingCallbackAction)
    }

    companion object {
        const val ZERO = 0
    }

    /**
     * Inner class, so it reads and updates the fragment through the outer reference; handled marks
     * a screenshot as shown over the scene.
     */
    inner class BackHandler {
        var handled: Boolean = false

        /** The fragment whose back presses this handles. */
        val fragment: VisualizationMainFragment
            get() = this@VisualizationMainFragment

        /** Drops the screenshot shown over the scene (its back button). */
        fun clearDetails() {
            // The flag is cleared before updateToolboxButton runs, so the button can reappear once
            // the screenshot fades out.
            handled = false
            fragment.withView {
                AnimationBuilder(screenshot.captureView, AnimationType.ALPHA_OUT, null).start()
            }
            fragment.updateToolboxButton()
        }

        /** Shares the screenshot shown over the scene (its share button) through the app's file provider. */
        fun share() {
            // The last screenshot must exist, or the !! throws; it is shared as an image through a
            // chooser with a read grant.
            val file = AppController.getApiClient().screenshotManager.lastScreenshot()!!
            val context = fragment.requireContext()
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUri(context, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, null))
        }

        fun handleBack() {
            val fragment = this@VisualizationMainFragment
            // Runs on the fallback path and only clears the flag.
            val defaultBehavior: () -> Unit = {
                this@BackHandler.handled = false
            }
            // With a shown screenshot it hides it with animation, clears the flag and refreshes
            // the toolbox button; it returns true either way.
            val block: BaseContent.() -> Boolean = {
                if (this@BackHandler.handled) {
                    fragment.withView { hideScreenshot(AnimationMode.ANIMATE) }
                    this@BackHandler.handled = false
                    fragment.updateToolboxButton()
                }
                true
            }
            // Both blocks go through ConditionalAction, and whichever one runs, handled ends up
            // false.
            fragment.withViewHolder(
                defaultBehavior,
                ConditionalAction(
                    block,
                    defaultBehavior,
                ),
            )
        }
    }
}
