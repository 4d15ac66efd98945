/*
 * Property initializers build every part in declaration order, and the init block then hands this
 * controller to the parts that take it later, so they reach one another through it. Screens
 * register through attachView and are sorted into configuration, toggle, action and AR lifecycle
 * lists. onAction passes an action to the action listeners, then to the script runner, the capture
 * tools, navigation, bookmarks, dialogs and toolboxes. The scene's callbacks refresh the views and
 * the presenter. The presenter arrives through setPresenter, so the scene callbacks and the reset
 * helpers check that it is initialized first.
 */
package app.dorraren

import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.catalog.actions.BookmarksHelper
import app.capture.actions.CancelCaptureAction
import app.capture.actions.CaptureActionHandler
import app.capture.actions.CaptureInputHandler
import app.capture.actions.ReleaseCaptureAction
import app.capture.actions.ResetCameraAction
import app.capture.actions.WhitePageController
import app.configuration.ConfigPoint
import app.configuration.ConfigPointView
import app.configuration.ConfiguratorPresenter
import app.configuration.ShowBookmarksAction
import app.configuration.loader.ScriptDispatcher
import app.configuration.loader.ScriptRunner
import app.configuration.loading.unloading.ArConfiguratorController
import app.configuration.loading.unloading.ConfigureModelAction
import app.configuration.loading.unloading.ConfiguratorModel
import app.configuration.loading.unloading.LoadModeAction
import app.configuration.loading.unloading.DialogManager
import app.configuration.loading.unloading.VisibilityController
import app.configurator.ConfigurationSession
import app.configurator.SceneController
import app.configurator2.ErrorNotifyConsumer
import app.configurator2.FurnitureLoadSingle
import app.configurator2.FurnitureLoader
import app.configurator2.SubscriptionBag
import io.reactivex.rxjava3.disposables.Disposable
import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.CmdEditorClear
import app.command.action.CmdEditorRedo
import app.command.action.CmdEditorUndo
import app.command.action.CmdResetCamera
import app.command.action.ContrastCommand
import app.command.action.LuminosityCommand
import app.command.action.SetSaturationCommand
import app.controller2.AppController
import app.project.edit.PartAddingData
import app.project.edit.PartRemovingData
import app.view.ActionListener
import app.view.ConfigurationView
import app.view.LifecycleView
import app.view.ToggleView
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.utils.parts.ShadeRotationData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The configurator's hub. It builds the scene controller and the parts that work through the
 * controller (model loading, dialogs, AR state, part chooser), hands each of them this controller,
 * keeps the views that show the configuration, and passes the scene's events on to them.
 */
class ConfiguratorController : ConfiguratorControllerContract, SceneController.SceneListener {

    /** The views that show the configuration, by kind. */
    class ConfiguratorViews {
        /** The screens that show the configuration menu, its toolbox panels and its recap. */
        val configurationViews: MutableList<ConfigurationView> = CopyOnWriteArrayList()
        /**
         * Toggle views also stay in configurationViews; this list holds only the attached views
         * that are ToggleView.
         */
        val toggleViews: MutableList<ToggleView> = CopyOnWriteArrayList()
        /**
         * Returns the same list object, not a copy, so it reflects later attaches and detaches.
         */
        val views: List<ConfigurationView>
            get() = configurationViews
    }

    /**
     * Copy-on-write lists let a listener attach or detach while a loop over them runs; the loop
     * keeps the snapshot it started with.
     */
    private val arListeners = CopyOnWriteArrayList<LifecycleView>()
    private val actionListeners = CopyOnWriteArrayList<ActionListener>()

    /**
     * Declared first, so the scene controller exists before every part below and before the init
     * block runs.
     */
    val sceneController = SceneController(this)
    val model = ConfiguratorModel()
    override val dialogManager = DialogManager()
    val arController = ArConfiguratorController()
    val whitePageController = WhitePageController()
    val captureInputHandler = CaptureInputHandler()
    val captureActionHandler = CaptureActionHandler()
    val chooserPreloader = ChooserPreloader()
    /**
     * Shares the preloader made just above, so the same instance is reached through
     * chooserPreloader, dorraRen's presenter and choosers().
     */
    val dorraRen = DorraRenPresenter(chooserPreloader)
    /**
     * The screenshot and visibility controllers take this in their constructors instead of through
     * setController in the init block.
     */
    val screenshotController = ScreenshotController(this)
    val views = ConfiguratorViews()
    val visibilityController = VisibilityController(this)
    val viewHolder: ConfiguratorViews
        get() = views

    /** The presenter of the configuration screen; it registers itself when it gets this controller. */
    @set:JvmName("assignPresenter")
    lateinit var presenter: ConfiguratorPresenter
        private set

    /**
     * Reads the lateinit presenter, so it throws UninitializedPropertyAccessException until
     * setPresenter has run.
     */
    val configuratorPresenter: ConfiguratorPresenter
        get() = presenter

    /** The script runner of the internal tools; a fresh one when none is attached. */
    var scriptRunner = ScriptRunner()
        private set

    /**
     * True while the configurator screen is shown: its presenter (ProjectRecapPresenter) starts and
     * stops the app's state store with the screen.
     */
    val active: Boolean
        get() = AppController.emailGenerator.isActive

    /** The controller's running tasks by key: a new task under a key disposes the one running. */
    val dataStore = SubscriptionBag()

    /**
     * Wires each part in turn; the script runner wired here is the default instance made by the
     * scriptRunner initializer.
     */
    init {
        model.setController(this)
        dialogManager.setController(this)
        arController.setController(this)
        whitePageController.setController(this)
        captureInputHandler.setController(this)
        captureActionHandler.setController(this)
        chooserPreloader.setController(this)
        dorraRen.setController(this)
        scriptRunner.setController(this)
        // The presenter built here is not stored; presenter is set only through setPresenter.
        ConfiguratorPresenter().setController(this)
    }

    /**
     * Replaces any earlier presenter; later scene callbacks and actions reach the new one.
     */
    fun setPresenter(presenter: ConfiguratorPresenter) {
        this.presenter = presenter
    }

    fun addArListener(listener: LifecycleView) {
        // Skips a listener that is already present, so a repeated registration still gets each AR
        // callback once.
        if (!arListeners.contains(listener)) {
            arListeners.add(listener)
        }
    }

    /**
     * The contract's registration shares the AR list with addArListener.
     */
    override fun addListener(listener: LifecycleView) = addArListener(listener)

    override fun removeListener(listener: LifecycleView) {
        arListeners.remove(listener)
    }

    override fun addActionListener(listener: ActionListener) {
        // Same duplicate check as the AR list; each action reaches a listener once.
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener)
        }
    }

    override fun removeActionListener(listener: ActionListener) {
        actionListeners.remove(listener)
    }

    /**
     * Registers a screen that shows the configuration: it gets the views' refreshes, and the
     * actions, toggles and AR lifecycle where it listens to them.
     */
    override fun attachView(view: ConfigurationView) {
        // Each list checks membership first, so attaching the same view again adds nothing.
        if (!views.configurationViews.contains(view)) {
            views.configurationViews.add(view)
        }
        // A toggle view is kept in both lists, and detachView removes it from both.
        if (view is ToggleView && !views.toggleViews.contains(view)) {
            views.toggleViews.add(view)
        }
        if (view is ActionListener) {
            addActionListener(view)
        }
        if (view is LifecycleView) {
            addArListener(view)
        }
    }

    /** Undoes [attachView]. */
    override fun detachView(view: ConfigurationView) {
        // The type checks mirror attachView, so each list loses only what it gained; removing a
        // view that was never attached does nothing.
        views.configurationViews.remove(view)
        if (view is ToggleView) {
            views.toggleViews.remove(view)
        }
        if (view is ActionListener) {
            removeActionListener(view)
        }
        if (view is LifecycleView) {
            removeListener(view)
        }
    }

    /**
     * Replaces the runner without a check; from then on onAction dispatches only to the new one.
     */
    fun attachScriptRunner(runner: ScriptRunner) {
        scriptRunner = runner
        runner.setController(this)
    }

    fun detachScriptRunner(runner: ScriptRunner) {
        // Only the attached runner may detach itself; a later one stays in place.
        if (scriptRunner === runner) {
            // A fresh default runner is wired to this controller, so onAction always has a runner
            // to dispatch to.
            scriptRunner = ScriptRunner()
            scriptRunner.setController(this)
        }
    }

    fun setMode3d(mode3d: Mode3d) {
        // Switches through the scene controller at once, unlike requestMode3d, which goes through
        // the model's load action.
        sceneController.changeMode3d(mode3d)
    }

    /** Asks for a mode change while a load waits for it; the load goes on once the mode is set. */
    fun requestMode3d(mode3d: Mode3d) {
        // Builds a LoadModeAction for the model and mode and invokes it with this controller right
        // away.
        LoadModeAction(model, mode3d).invoke(this)
    }

    /**
     * Compares with the scene controller's current mode; CapturedMaskSaver uses this to skip the
     * pixmap step.
     */
    fun isMode3dActive(mode3d: Mode3d): Boolean = sceneController.mode3d == mode3d

    /**
     * Opens [project] in place of the shown one, its configurations keeping their placements, as
     * opening a stored project does.
     */
    fun loadProject(project: Project) {
        // The new session only replaces the shown project once openConfigurator has handed it to
        // the model.
        val session = ConfigurationSession()
        session.project = project
        session.changeType = ConfigurationSession.ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        openConfigurator(session)
    }

    /** Reloads the given configurations in the scene. */
    fun reloadConfigurations(configurations: Collection<Configuration>) {
        // Refreshes one configuration at a time in the collection's order; an empty collection
        // does nothing.
        for (configuration in configurations) {
            sceneController.refreshConfiguration(configuration)
        }
    }

    /**
     * Removes [accessory] from the configuration [configurationId] of the current project;
     * [changeConfiguration] applies the removal at once instead of queuing it.
     */
    fun removeAccessory(configurationId: Long, accessory: Accessory, changeConfiguration: Boolean) {
        val data = PartRemovingData(this, configurationId)
        data.part = accessory
        model.removePart(data, changeConfiguration)
    }

    /**
     * The accessory chooser's pick: [accessory] is added to its configuration with the default
     * parts it brings, or removed when [remove]; [openChooser] selects it once it is in the scene,
     * so that the screens open its choices.
     */
    override fun setAccessory(accessory: Accessory, remove: Boolean, openChooser: Boolean) {
        // The target configuration is the one the accessory reports, taken by its instance id.
        val configurationId = accessory.configuration().instanceId()
        if (remove) {
            // Removal is passed false, so it is queued; the openChooser flag is ignored on this
            // path.
            removeAccessory(configurationId, accessory, false)
            return
        }
        val data = PartAddingData(this, configurationId)
        data.part = accessory
        // The action gets empty lists for its two list arguments and runs through the model with
        // this controller.
        model.withController(ConfigureModelAction(model, data, emptyList(), emptyList()))
        if (openChooser) {
            // Recorded right after the add is queued, keyed by the accessory's relationship id
            // under the same configuration id.
            sceneController.setPendingAccessory(configurationId, accessory.relationship().id())
        }
    }

    /**
     * Acts on the given controller, not on this one, and does nothing until that controller's
     * presenter is set.
     */
    fun refreshConfigPoint(controller: ConfiguratorController) {
        if (controller::presenter.isInitialized) {
            controller.presenter.refreshAll()
        }
    }

    /** Puts the parts back to their start state; the AR state starts over. */
    fun resetComponents(controller: ConfiguratorController) {
        // Order: dialogs close first, then the presenter resets if it is set, then every AR
        // listener gets onStop2.
        controller.dialogManager.closeAllDialogs()
        if (controller::presenter.isInitialized) {
            controller.presenter.reset()
        }
        for (listener in controller.arListeners) {
            listener.onStop2()
        }
    }

    fun onError(error: Throwable) {
        // Every error is reported through the model with the generic error string.
        model.reportError(this, error, com.talrerel.osmose.core.model.enums.application.Strings.ERROR_GENERIC)
    }

    // ConfiguratorControllerContract

    override fun sceneController(): SceneController = sceneController

    override val state: SceneController
        get() = sceneController

    override val chooserPage: DorraRen
        get() = dorraRen

    /**
     * Read from the scene controller on each call, so it follows whichever session the scene holds
     * now.
     */
    override fun currentState(): ConfigurationSession = sceneController.currentState

    override fun dorraRen(): DorraRen = dorraRen

    override fun switchMode3d(mode3d: Mode3d) {
        setMode3d(mode3d)
    }

    /** Loads [session] in the scene: its data, then its 3D models; the scene shows it once they are loaded. */
    override fun openConfigurator(session: ConfigurationSession) {
        model.setPendingState(session)
    }

    override fun openConfiguratorWithMode(mode3d: Mode3d, session: ConfigurationSession) {
        // The mode is switched before the session is queued on the model.
        setMode3d(mode3d)
        openConfigurator(session)
    }

    override fun isActive(): Boolean = active

    /**
     * Available needs both the shown screen and a set presenter; active alone can be true before
     * setPresenter runs.
     */
    override fun isAvailable(): Boolean = active && this::presenter.isInitialized

    /**
     * AR counts as enabled while the AR controller's camera is active.
     */
    override fun isArEnabled(): Boolean = arController.cameraActive

    /**
     * Checked in order: HIDDEN when the screen is not shown, DISABLED when the project has no
     * configurations, otherwise ENABLED. For example, an active screen with an empty project gives
     * DISABLED.
     */
    override fun getPanelVisibility(): ConfiguratorControllerContract.PanelVisibility = when {
        !active -> ConfiguratorControllerContract.PanelVisibility.HIDDEN
        sceneController.currentState.project.allConfigurations().isEmpty() ->
            ConfiguratorControllerContract.PanelVisibility.DISABLED
        else -> ConfiguratorControllerContract.PanelVisibility.ENABLED
    }

    override fun resetState() {
        resetComponents(this)
    }

    override fun applyContrast() {
        // Each apply method reads one value from the app implementation, sets it on a new command
        // for the factory's project and queues it; a failure goes to SilentErrorLogger, not to the
        // caller.
        val factory = CommandFactory.instance
        val command = ContrastCommand(factory.project)
        command.contrast = AppController.getAppImplementation().scaleFactor
        command.onFail = SilentErrorLogger
        factory.addCommand(command)
    }

    override fun applyLuminosity() {
        val factory = CommandFactory.instance
        // Same steps as applyContrast, with a luminosity command.
        val command = LuminosityCommand(factory.project)
        command.luminosity = AppController.getAppImplementation().fieldOfView
        command.onFail = SilentErrorLogger
        factory.addCommand(command)
    }

    override fun applySaturation() {
        val factory = CommandFactory.instance
        // Same steps as applyContrast, with a saturation command.
        val command = SetSaturationCommand(factory.project)
        command.saturation = AppController.getAppImplementation().scale
        command.onFail = SilentErrorLogger
        factory.addCommand(command)
    }

    /**
     * Both return the presenter, so both throw until setPresenter has run.
     */
    override fun configPointController(): ConfigPointView = presenter

    override fun selection(): ConfiguratorPresenter = presenter

    override fun getControlsController(): VisibilityController = visibilityController

    override val screenshotManager: ScreenshotController
        get() = screenshotController

    /**
     * The chooser preloader serves as the target loader factory.
     */
    override fun choosers(): TargetLoaderFactory = chooserPreloader

    override val arState: ArConfiguratorController
        get() = arController

    override fun onAction(action: ActionListener.Action) {
        // Action listeners hear every action first. The when blocks below are independent, so one
        // action may match several. The capture tool groups match by ordinal range, so any
        // constant declared between a group's first and last constant, both included, goes to that
        // group's handler.
        for (listener in actionListeners) {
            listener.onAction(action)
        }
        // The internal tools' scripts run through the script runner; their button and the overlay's
        // close button open and close the tools' overlay.
        if (action.name.startsWith("RALRALIX_") && action != ActionListener.Action.RALRALIX_TOOLS_OPENING) {
            // Every RALRALIX_ action except the opening one reaches the current runner;
            // RALRALIX_TOOLS_OPENING toggles its toolbox further down instead.
            scriptRunner.withController(ScriptDispatcher(scriptRunner, action))
        }
        // The capture tools handle their own inputs: the eraser, the line editor and the white page.
        when (action.ordinal) {
            in ActionListener.Action.ERASER_FIX_BEGIN.ordinal..ActionListener.Action.ERASER_FIX_VALIDATE.ordinal ->
                captureInputHandler.handleAction(action)
            in ActionListener.Action.LINE_EDITOR_BEGIN.ordinal..ActionListener.Action.LINE_EDITOR_VALIDATE_RESULT.ordinal ->
                captureActionHandler.handleInput(action)
            in ActionListener.Action.WHITEPAGE_BEGIN.ordinal..ActionListener.Action.WHITEPAGE_VALIDATE.ordinal ->
                whitePageController.handleInput(action)
        }
        // The navigation buttons open the next or the previous product of the shown product's category.
        val shownFurniture = sceneController.currentState.getSingleConfiguration()?.furniture()
        // Both directions run under the same key, so a new press disposes a navigation that is
        // still running; with no single configuration, nothing starts.
        when (action) {
            ActionListener.Action.NEXT_PRODUCT -> shownFurniture?.let {
                // Next passes a block that invokes the single and casts its result to Disposable,
                // while previous passes the loader itself.
                dataStore.replaceWith("ConfiguratorNavigation") { FurnitureLoadSingle(it, dataStore, ErrorNotifyConsumer)() as Disposable }
            }
            ActionListener.Action.PREVIOUS_PRODUCT -> shownFurniture?.let {
                dataStore.replaceWith("ConfiguratorNavigation", FurnitureLoader(it, dataStore, ErrorNotifyConsumer))
            }
            else -> Unit
        }
        // The bookmark button toggles the shown product's bookmark, then shows its new state;
        // recenter puts a capture's camera back to its first point of view, or the lone product
        // back to the centre, the camera fitted to it.
        when (action) {
            // Its callback runs ShowBookmarksAction with the furniture's id and this controller;
            // errors go to ErrorNotifyConsumer.
            ActionListener.Action.BOOKMARKS -> shownFurniture?.let { furniture ->
                BookmarksHelper.toggleBookmark(furniture, dataStore, { ShowBookmarksAction(listOf(furniture.id()))(this) }, ErrorNotifyConsumer::accept)
            }
            // In a capture mode this builds ResetCameraAction with this controller. Otherwise a
            // camera reset command with resetPosition is queued only when ModelUtils has an
            // instance, and the press does nothing without one.
            ActionListener.Action.RESET ->
                if (sceneController.mode3d.displayCapture()) {
                    ResetCameraAction(this)
                } else if (ModelUtils.hasInstance()) {
                    val factory = CommandFactory.instance
                    factory.addCommand(CmdResetCamera(factory.project).apply { resetPosition = true })
                }
            // Remove takes the selected products out of the scene and the configuration (the
            // session's prepareRemoval); multi-selection toggles the scene's selection of several.
            ActionListener.Action.REMOVE_FURNITURE -> currentState().selectedIds.takeIf { it.isNotEmpty() }?.let { ids ->
                openConfigurator(ConfigurationSession().also { currentState().prepareRemoval(it, ids) })
            }
            // Sends the opposite of the current multi-selection state, for example false while it
            // is active.
            ActionListener.Action.PROJECT_TOP_MULTISELECTION ->
                presenter.sendFullscreenEvent(this, !presenter.isMultiSelectionActive())
            else -> Unit
        }
        // The in-app configurator's buttons open its chooser on the shown configuration's targets.
        when (action) {
            // Both open the in-app configurator on the single shown configuration and do nothing
            // when there is none.
            ActionListener.Action.CONFIGURE_ACCESSORIES -> openInAppConfig(ConfigPoint.TargetType.TARGET_ACCESSORIES_IN_APP_CONFIG)
            ActionListener.Action.CONFIGURE_SHADES -> openInAppConfig(ConfigPoint.TargetType.TARGET_SHADES_IN_APP_CONFIG)
            else -> Unit
        }
        // The rating prompt: rating the app opens its store page; every final answer closes the prompt.
        when (action) {
            // Accepting sends the good-rating event, calls flushCache on the app and closes the
            // dialog; the other answers below only close it.
            ActionListener.Action.RATING_ACTION_ACCEPT -> {
                Analytics.general.send(AnalyticsSink.EventAction.RATING_GOOD)
                AppController.getAppImplementation().flushCache()
                dialogManager.closeDialog(DialogManager.DialogType.RATING)
            }
            ActionListener.Action.RATING_ACTION_DECLINE, ActionListener.Action.RATING_ACTION_LATER,
            ActionListener.Action.RATING_TEST_LATER, ActionListener.Action.RATING_UNHAPPY_ACCEPT,
            ActionListener.Action.RATING_UNHAPPY_DECLINE, ActionListener.Action.RATING_UNHAPPY_LATER ->
                dialogManager.closeDialog(DialogManager.DialogType.RATING)
            else -> Unit
        }
        // The project button opens the project menu (its tools for a saved project), or, where
        // projects are not saved automatically, stores the saved project; the cart and
        // send buttons open their recap; the mask
        // drawing and verticality tools start their 3D mode, the mask's edits go to the editor as
        // commands and both validations ask the editor for its result. The screenshot buttons take
        // a screenshot, which the screen then shows with its share button.
        when (action) {
            // The photo takes a screenshot with no target, the action itself and default tween
            // parameters.
            ActionListener.Action.PHOTO ->
                screenshotController.takeScreenshot(null, action, app.tween.TweenController.TweenParams(), null)
            // Creating and editing a project open the same toolbox mode.
            ActionListener.Action.PROJECT_CREATE, ActionListener.Action.PROJECT_EDIT ->
                presenter.toggleToolbox(ConfigPointView.ToolboxMode.PROJECT_EDITION)
            // Save passes the current project to handleProjectFailure, with ErrorNotifyConsumer
            // for its errors.
            ActionListener.Action.PROJECT_SAVE -> AppController.projectActions.handleProjectFailure(currentState().project, ErrorNotifyConsumer::accept)
            ActionListener.Action.CART -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.RECAP_CART)
            ActionListener.Action.ADD_FURNITURE -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.CATALOG)
            ActionListener.Action.DATASHEET -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.DATASHEET)
            ActionListener.Action.VIDEOS -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.VIDEOS)
            ActionListener.Action.REPLACE_FURNITURE -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.CATALOG_REPLACE)
            ActionListener.Action.THEMES -> openInAppConfig(ConfigPoint.TargetType.TARGET_THEMES)
            ActionListener.Action.RALRALIX_TOOLS_OPENING -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.RALRALIX_TOOLS)
            ActionListener.Action.DIRECT_SEND -> presenter.toggleToolbox(ConfigPointView.ToolboxMode.RECAP_DIRECT_SEND)
            // The top bar's price opens its details where the flavour shows them (its info icon).
            ActionListener.Action.PROJECT_TOP_PRICE ->
                if (com.talrerel.osmose.core.model.configuration.ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) {
                    // Opens the price details only when the configuration flag is on; otherwise
                    // the press does nothing.
                    dialogManager.openDialog(DialogManager.DialogType.PRICE_DETAILS, null)
                }
            // Starting the mask editor or verticality switches the 3D mode at once, not through
            // requestMode3d.
            ActionListener.Action.DRAWING_BEGIN -> setMode3d(Mode3d.MASK_EDITOR)
            ActionListener.Action.VERTICALITY_BEGIN -> setMode3d(Mode3d.VERTICALITY)
            // Validating the drawing builds ReleaseCaptureAction and validating verticality builds
            // CancelCaptureAction, each with this controller.
            ActionListener.Action.DRAWING_VALIDATE -> ReleaseCaptureAction(this)
            ActionListener.Action.VERTICALITY_VALIDATE -> CancelCaptureAction(this)
            ActionListener.Action.DRAWING_CLEAR, ActionListener.Action.DRAWING_UNDO, ActionListener.Action.DRAWING_REDO ->
                if (ModelUtils.hasInstance()) {
                    // Clear, undo and redo each queue the matching editor command on the factory's
                    // project; without a ModelUtils instance the press is dropped.
                    val factory = CommandFactory.instance
                    factory.addCommand(
                        when (action) {
                            ActionListener.Action.DRAWING_CLEAR -> CmdEditorClear(factory.project)
                            ActionListener.Action.DRAWING_UNDO -> CmdEditorUndo(factory.project)
                            else -> CmdEditorRedo(factory.project)
                        }
                    )
                }
            else -> Unit
        }
    }

    private fun openInAppConfig(type: ConfigPoint.TargetType) {
        // Returns without opening anything when the session has no single configuration.
        val configuration = currentState().getSingleConfiguration() ?: return
        presenter.applyConfigPoint(ConfigPoint.open(listOf(configuration), type), false)
    }

    // SceneController.SceneListener: the scene's events go on to the presenter and the views

    override fun onReset() {
        // Resets the presenter only once it is set; a reset from the scene before setPresenter is
        // ignored.
        if (this::presenter.isInitialized) presenter.reset()
    }

    override fun onCaptureChanged(baseCapture: BaseCapture, redraw: Boolean) {
        // A capture change refreshes the views only when redraw is true.
        if (redraw) onViewRefreshed()
    }

    override fun onProjectIdChanged(saved: Boolean) {
        // Handled as a UI state change: views and banner refresh.
        onUiStateChanged()
    }

    override fun onRotationChanged(configuration: Configuration, displayedRotation: ShadeRotationData) {
        onViewRefreshed()
    }

    override fun onProjectReloaded(
        project: Project,
        add: Boolean,
        changedConfigurations: Collection<Configuration>,
        changedAccessories: Collection<Configuration>,
        removedConfigurations: Collection<Configuration>,
        reloadAllConfigurations: Boolean,
        initialLoad: Boolean,
    ) {
        // Every reload refreshes all views the same way, whatever the changed collections hold.
        onViewRefreshed()
    }

    override fun onConfigurationDisplayed(configuration: Configuration?) {
        onViewRefreshed()
    }

    override fun onAccessorySelected(configurationId: Long, accessoryInstanceId: Long) {
        onViewRefreshed()
    }

    override fun onAccessoryChosen(configuration: Configuration?, accessory: Accessory?) {
        onViewRefreshed()
    }

    override fun onPartsChanged() {
        onViewRefreshed()
    }

    override fun onEnvironmentChanged() {
        onViewRefreshed()
    }

    /**
     * Refreshes every attached view, then updates the banner if a presenter is set;
     * onUiStateChanged takes the same steps.
     */
    override fun onViewRefreshed() {
        for (view in views.configurationViews) {
            view.refresh()
        }
        if (this::presenter.isInitialized) presenter.updateBanner()
    }

    override fun onUiStateChanged() {
        for (view in views.configurationViews) {
            view.refresh()
        }
        if (this::presenter.isInitialized) presenter.updateBanner()
    }

    override fun onStepChanged(step: SceneController.LoadingStep) {
        // Each loading step refreshes the views and the banner.
        onUiStateChanged()
    }

    override fun onSelectionCleared() {
        // Clears the presenter's selection if it is set, then asks every action listener to update
        // its camera buttons.
        if (this::presenter.isInitialized) presenter.clearSelection()
        for (listener in actionListeners) listener.updateCameraButtons()
    }

    override fun onMode3dChanged() {
        // A mode change stops every AR listener, the same call resetComponents makes.
        for (listener in arListeners) {
            listener.onStop2()
        }
    }
}
