/*
 * Keeps the configurator's toolbox state and turns view events into toolbox changes, config points
 * and queued commands. Most calls pass an action or a lambda to withController, which runs it
 * against the ConfiguratorController. applyToolbox is the hub: it closes the old toolbox's panel
 * on every configuration view, records the new mode, updates fullscreen, opens the new panel and
 * moves the visibility controller between displayed and hidden. startConfigPoint builds a config
 * point, applyConfigPoint stores it in currentConfigPoint, and the configuration toolbox reads it
 * back when it opens. setController must run before release and before fullscreen is turned off,
 * because it creates the scheduler that the delayed fullscreen refresh uses.
 */
package app.configuration

import com.google.common.collect.Sets
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import app.configuration.ConfigPoint.ConfigPointInfo
import app.configuration.ConfigPoint.TargetType
import app.configuration.ConfigPointView.ToolboxMode
import app.configuration.loading.unloading.DialogManager.DialogType
import app.configuration.loading.unloading.ToolbarHider
import app.configuration.loading.unloading.VisibilityController.Visibility
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder
import app.dorraren.SilentErrorLogger
import app.controller2.AppController
import app.view.ConfigurationView.ConfigurationTab
import app.view.ConfigurationView.VisibilityState
import app.view.LifecycleView
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.CategoryData
import app.datalayer.cached.ShadeCategoryData
import app.datalayer.cached.VersionCache
import app.command.ModelUtils
import app.command.CommandFactory
import app.command.action.CmdMultiSelection
import app.command.action.CmdPOIUnfocus
import app.command.action.PoiInfoCommand
import app.command.action.SelectAllZoneCommand
import app.common.CommonUtils
import app.metrics.MetricsResults
import app.ui.poi.PoiViewConfig
import app.ui.poi.PoiViewConfig.PoiDisplayMode
import app.ui.poi.PoiViewConfig.ToolbarLayout
import app.visualization.selection.EditRecorder.ChangeType
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ConfiguratorPresenter : ControllerHolder(), ConfigPointView, LifecycleView, BannerRecapUpdater {
    /**
     * Created in setController and shut down and nulled in release; it only runs the delayed
     * refresh when fullscreen is turned off.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Recorded from the 3D mode, set to true only for AR, in prepare and onStop2.
     */
    private var arMode = false
    /**
     * Last value applied by updateFullscreen. isAutoApplyEnabled reports this flag.
     */
    var fullscreen = false
    /**
     * Set by sendFullscreenEvent. Both isMultiSelectionActive and hasChanges report it.
     */
    private var autoApplyEnabled = false
    private var pending = false
    /**
     * Last state applied by setConfiguratorVisible, which ignores a call that asks for the state
     * already recorded here.
     */
    private var configuratorVisible = false
    /**
     * Every assignment runs ShowPoiiAction, even one that repeats the same value or sets null.
     * dismissToolbox relies on this when it clears the point to close it.
     */
    override var pointOfInformation: PointOfInformation? = null
        set(value) {
            field = value
            withController(ShowPoiiAction(this))
        }
    /**
     * Last config point whose type usesInAppConfig. setInAppConfig(false) clears it.
     */
    private var inAppConfigPoint: ConfigPoint? = null
    /**
     * Last point passed to applyConfigPoint, stored even when none of its configurations can be
     * displayed. Opening the configuration toolbox requires it to be non-null.
     */
    private var currentConfigPoint: ConfigPoint? = null
    /**
     * The toolboxOpen argument of the last applyConfigPoint. It is copied into toolboxOpen only
     * when the config point panel is actually shown.
     */
    private var configPointReplace = false
    /**
     * When true, hideAnchors queues a POI unfocus and resets this flag. It is set when a point of
     * information or a config point panel is shown.
     */
    private var toolboxOpen = false
    /**
     * Chooser stored by applyConfigurationView. When it is null, the shade category chooser
     * toolbox opens without showing anything.
     */
    private var categoryChooser: ConfigurationViewCategoryChooser? = null
    /**
     * Furniture id that updateAlbum saw last. It is reset in release, so the next non-null id
     * triggers an album update.
     */
    private var lastAlbumId: Long? = null
    /**
     * Last toolbox request, as (mode, fromUser), made while no configuration view existed. A newer
     * request overwrites it.
     */
    internal var pendingToolbox: Pair<ToolboxMode, Boolean>? = null
    /**
     * Load continuations from prepare that wait for the 3D scene. onSceneCreated runs them and
     * then empties the list.
     */
    private val sceneCallbacks = ArrayList<() -> Unit>()
    /**
     * Changed only by applyToolbox, and only after at least one configuration view exists.
     */
    override var toolboxMode: ToolboxMode = ToolboxMode.NO_TOOLBOX
        private set
    override val recap = BannerRecapUpdater.RecapState()
    /**
     * Backed by AutoApplyObserver. refreshAutoApply reads autoApplies(false) from it to decide
     * whether every zone is selected.
     */
    override var autoApplyMode: AutoApplyMode by AutoApplyObserver(
        AutoApplyMode.DEFAULT,
        AutoApplyMode.DEFAULT,
        this
    )
    /**
     * Any key in this set keeps the presenter out of fullscreen, whatever the toolbox mode is.
     */
    private val blockingKeys: Set<String> = Sets.newHashSet()

    override fun clearSelection() {
        withController(ResetFilterAction)
    }

    override fun setLoading(loading: Boolean) {
        withController(SetForceDisplayedAction(loading))
    }

    override fun setMenuItem(dialogType: DialogType) {
        withController(SetViewItemAction(dialogType))
    }

    /**
     * Stores the category on the scene controller and notifies its listeners with false. It then
     * closes the toolbox only if closeToolboxOnEvent allows it.
     */
    override fun setShadeCategory(selectedCategory: ShadeCategory) {
        withController { controller: ConfiguratorController ->
            val sceneController = controller.sceneController
            sceneController.shadeCategory = selectedCategory
            sceneController.listener.notifyListeners(false)
            closeToolboxOnEvent()
        }
    }

    /**
     * Closes only when the current mode's closeOnFurnitureChange flag is set. Closing goes through
     * showToolbox, so it counts as user-driven.
     */
    override fun closeToolbox() {
        if (toolboxMode.closeOnFurnitureChange) {
            showToolbox(ToolboxMode.NO_TOOLBOX)
        }
    }

    override fun refresh() {
        withController(HideSearchAction)
    }

    override fun setConfigurationIds(furnitureIds: List<Long>) {
        val versionData = DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache
        // With bookmarks disabled, no action is sent at all.
        if (!ModelConfiguration.isConfiguratorBookmarksEnabled) {
            return
        }
        withController(ShowBookmarksAction(furnitureIds))
    }

    /**
     * Dispatches on the concrete view type, and a view of any other type does nothing. instanceIds
     * holds only this configuration's own id, so any config point started here covers exactly one
     * configuration.
     */
    override fun applyConfigurationView(configurationView: ConfigurationViewItem) {
        val configuration = configurationView.configuration
        val instanceIds = listOf(configuration.instanceId())
        if (configurationView is ConfigurationViewAccessoryChooser) {
            val targeted: BasePart<*>? = configurationView.targetedAccessory
            // Without a targeted accessory no config point is started. A full POI refresh is
            // requested instead.
            if (targeted == null) {
                requestRefresh(true)
            } else {
                startConfigPoint(
                    configuration,
                    instanceIds,
                    targeted.relationship(),
                    Modifiable.ModifiableType.ACCESSORIES,
                    TargetType.TARGET_CONFIG_POINT_ACCESSORIES,
                    false,
                    false
                )
            }
        } else if (configurationView is ConfigurationViewCategoryChooser) {
            // Stored before the toolbox opens, because the opening branch reads categoryChooser
            // and shows nothing while it is null.
            categoryChooser = configurationView
            showToolbox(ToolboxMode.SHADE_CATEGORY_CHOOSER)
        } else if (configurationView is ConfigurationViewPart) {
            val part = configurationView
            val modifiableType: Modifiable.ModifiableType
            val pType: TargetType
            // Only shade parts become shade points. Every other part type is treated as an
            // accessory.
            if (part.part.partType() == ModelType.shade) {
                modifiableType = Modifiable.ModifiableType.SHADES
                pType = TargetType.TARGET_CONFIG_POINT_SHADES
            } else {
                modifiableType = Modifiable.ModifiableType.ACCESSORIES
                pType = TargetType.TARGET_CONFIG_POINT_ACCESSORIES
            }
            startConfigPoint(
                configuration,
                instanceIds,
                part.part.relationship(),
                modifiableType,
                pType,
                false,
                false
            )
        } else if (configurationView is ConfigurationViewProductChooser) {
            showToolbox(ToolboxMode.CATALOG_REPLACE)
        }
    }

    /**
     * Returns true when this call dismissed something, checking external handlers and refreshing
     * on close.
     */
    override fun isToolboxClosed(vararg toIgnore: ToolboxMode?): Boolean {
        return dismissToolbox(true, true, *toIgnore)
    }

    /**
     * Tries each dismissal in turn and stops at the first that succeeds, returning true. The order
     * is: a view's own consumeDismiss; the ToolbarHider (only with checkExternal); clearing a
     * point of information; closing the toolbox; and finally a view's consumeExternalDismiss (only
     * with checkExternal). For example, with checkExternal false, no point of information, and an
     * open mode whose closeOnInternalEmptyClic is false, the result is false.
     */
    fun dismissToolbox(
        checkExternal: Boolean,
        refreshFlag: Boolean,
        vararg ignored: ToolboxMode?
    ): Boolean {
        val toolboxClosed: Boolean? = withController { controller: ConfiguratorController ->
            for (configurationViewItem in controller.views.configurationViews) {
                if (configurationViewItem.consumeDismiss()) {
                    return@withController true
                }
            }
            if (checkExternal) {
                // A null result from the ToolbarHider action counts as nothing hidden.
                if (controller.presenter.withController(ToolbarHider) ?: false) {
                    return@withController true
                }
            }
            if (pointOfInformation != null) {
                // The setter runs ShowPoiiAction, so clearing the field is how the point of
                // information closes.
                pointOfInformation = null
                true
            } else {
                val ignoredToolboxes = mutableListOf(*ignored)
                // NO_TOOLBOX is always ignored, so a toolbox that is already closed never counts
                // as closed again.
                ignoredToolboxes.add(ToolboxMode.NO_TOOLBOX)
                // Without checkExternal, only modes flagged closeOnInternalEmptyClic close here.
                if (!ignoredToolboxes.contains(toolboxMode) && (checkExternal || toolboxMode.closeOnInternalEmptyClic)) {
                    applyToolbox(controller, ToolboxMode.NO_TOOLBOX, refreshFlag)
                    true
                } else {
                    if (checkExternal) {
                        for (configurationViewItem in controller.views.configurationViews) {
                            if (configurationViewItem.consumeExternalDismiss()) {
                                return@withController true
                            }
                        }
                    }
                    false
                }
            }
        }
        // A null result from withController is read as nothing dismissed.
        return toolboxClosed ?: false
    }

    /**
     * True only while the configuration toolbox is open and the configuration is the last id of
     * the current point. For example, with ids [4, 7], configuration 7 matches and configuration 4
     * does not.
     */
    fun isCurrentConfiguration(configuration: Configuration?): Boolean {
        return (configuration != null
                && toolboxMode == ToolboxMode.CONFIGURATION && currentConfigPoint != null
                && currentConfigPoint?.configurationIds?.lastOrNull() == configuration.instanceId())
    }

    /**
     * Maps a zone target to shades and an assembly location to accessories. It starts a replacing
     * config point over every instance id of the target and keeps the target on the point.
     */
    override fun setTarget(configurableTarget: ConfigurableTarget<*>) {
        withController { _: ConfiguratorController ->
            val baseTarget = configurableTarget.baseTarget
            val t: TargetType
            val modifiableType: Modifiable.ModifiableType
            if (baseTarget is Zone) {
                modifiableType = Modifiable.ModifiableType.SHADES
                t = TargetType.TARGET_CONFIG_POINT_SHADES
            } else if (baseTarget is AssemblyLocation) {
                modifiableType = Modifiable.ModifiableType.ACCESSORIES
                t = TargetType.TARGET_CONFIG_POINT_ACCESSORIES
            } else {
                // Any other base target throws from inside the withController lambda.
                throw IllegalArgumentException("Unsupported target ${configurableTarget.baseTarget}")
            }
            startConfigPoint(
                configurableTarget.mainConfiguration,
                configurableTarget.allConfigurationInstanceIds.toList(),
                configurableTarget.mainInstance(),
                modifiableType,
                t,
                true,
                false,
                configurableTarget
            )
        }
    }

    override fun unselect() {
        withController(ShowSearchAction)
    }

    override fun reset() {
        withController(QueryFlagAction)
    }

    /** With false, the in-app config point kept for the scene is forgotten (a new scene loads). */
    fun setInAppConfig(inAppConfig: Boolean) {
        if (!inAppConfig) {
            inAppConfigPoint = null
        }
    }

    /**
     * Gets the presenter ready for a scene shown in [mode3d]: the toolbox closes and the AR mode is
     * recorded, then [callback] lets the load go on.
     */
    fun prepare(mode3d: Mode3d, callback: () -> Unit) {
        // Closes through showToolbox, so the close counts as user-driven and may unfocus anchors.
        showToolbox(ToolboxMode.NO_TOOLBOX)
        arMode = mode3d == Mode3d.AR
        // The models go into the 3D scene: until the 3D view has built it, the load waits for it.
        if (ModelUtils.hasInstance()) callback() else sceneCallbacks.add(callback)
    }

    /** The 3D view has built its scene: the loads that wait for it go on, on the main thread. */
    fun onSceneCreated() {
        // The callbacks run on the main thread, whatever thread reports the scene.
        AppController.appImplementation.mainThreadScheduler().scheduleDirect {
            // The list is copied and cleared before running. A callback that calls prepare again
            // may then add to the list without disturbing this loop, and it waits for the next
            // scene.
            val callbacks = ArrayList(sceneCallbacks)
            sceneCallbacks.clear()
            callbacks.forEach { it() }
        }
    }

    /**
     * Every change requested here counts as coming from the user (fromUser true).
     */
    override fun showToolbox(toolbox: ToolboxMode) {
        withController { controller: ConfiguratorController ->
            applyToolbox(controller, toolbox, true)
        }
    }

    /**
     * Acts only for the modes in visibleToolboxes, and only when the configuration flag asks for
     * it. It closes with fromUser false, so anchors stay focused.
     */
    fun closeToolboxOnEvent() {
        if (isVisibleToolbox(toolboxMode) && ModelConfiguration.isToolboxClosedOnConfigurationEvent) {
            withController { controller: ConfiguratorController ->
                applyToolbox(controller, ToolboxMode.NO_TOOLBOX, false)
            }
        }
    }

    /**
     * Builds the point's info from the instance's location. A shade point gets a SHADE change with
     * an empty state list. Any other point gets a REPLACE change with one empty string per 3D
     * target; for example, 3 targets give ["", "", ""].
     */
    fun startConfigPoint(
        configuration: Configuration,
        configurationIds: List<Long>,
        instance: PartInstance,
        modifiableType: Modifiable.ModifiableType,
        pType: TargetType,
        replace: Boolean,
        toolboxOpen: Boolean,
        target: ConfigurableTarget<*>? = null
    ) {
        val targets = instance.location().targetsFor3D
        val info: ConfigPointInfo
        if (modifiableType == Modifiable.ModifiableType.SHADES) {
            info = ConfigPointInfo(
                ChangeType.SHADE,
                instance.location().parentId,
                targets,
                ArrayList<String>(),
                false
            )
        } else {
            val state = ArrayList<String>()
            // One empty entry is added per target, so the state list is as long as the target
            // list.
            for (target in targets) {
                state.add("")
            }
            info = ConfigPointInfo(
                ChangeType.REPLACE,
                instance.location().parentId,
                targets,
                state,
                false
            )
        }
        // The point is keyed by the configuration's own instance id and also carries every id it
        // covers.
        val configPoint = ConfigPoint(pType, configuration.instanceId(), configurationIds, replace, info, target)
        applyConfigPoint(configPoint, toolboxOpen)
    }

    /**
     * Records the point first, then drops ids that have no configuration in the current state or
     * cannot be displayed. It then opens the configuration toolbox, or, for ordinal 3 of the
     * change type, removes accessories instead. Every toolbox change made here counts as not
     * coming from the user.
     */
    fun applyConfigPoint(configPoint: ConfigPoint, toolboxOpen: Boolean) {
        withController { controller: ConfiguratorController ->
            if (configPoint.type.usesInAppConfig) {
                inAppConfigPoint = configPoint
            }
            currentConfigPoint = configPoint
            configPointReplace = toolboxOpen
            val configurations: List<Configuration> = configPoint.configurationIds
                .mapNotNull { id -> controller.sceneController.currentState.getConfiguration(id) }
                .filter { configuration: Configuration -> configuration.canBeDisplayed() }
            // Returns with nothing opened. The point, the in-app point and the replace flag are
            // already updated.
            if (configurations.isEmpty()) {
                return@withController
            }
            if (configPoint.type.usesConfigPoint) {
                // A type that usesConfigPoint must carry a parent point, or this throws.
                val parentPoint: ConfigPointInfo = configPoint.parentPoint!!
                // dispatch on the ordinal of the point's change type
                when (parentPoint.action.ordinal) {
                    0, 1, 2 -> applyToolbox(controller, ToolboxMode.CONFIGURATION, false)

                    // Removes every accessory at the parent instance's location that matches the
                    // targets, from every displayable configuration, and opens no toolbox.
                    // Ordinals above 4 do nothing.
                    3 -> {
                        val targets: List<PartInstance.PartTarget> =
                            PartInstance.PartTarget.from(parentPoint.targets)
                        for (configuration in configurations) {
                            for (accessory in configuration.accessoriesOnLocation(parentPoint.parentInstanceId, targets)) {
                                controller.removeAccessory(configuration.instanceId(), accessory, false)
                            }
                        }
                    }

                    4 -> applyToolbox(controller, ToolboxMode.CONFIGURATION, false)
                }
            } else {
                applyToolbox(controller, ToolboxMode.CONFIGURATION, false)
            }
        }
    }

    override fun onStart2() {
        withController(ShowPriceToggleAction)
    }

    override fun onStop2() {
        // Closes the toolbox as a user change, then records AR mode from the scene controller's
        // current 3D mode.
        withController { controller: ConfiguratorController ->
            showToolbox(ToolboxMode.NO_TOOLBOX)
            arMode = controller.sceneController.mode3d == Mode3d.AR
        }
    }

    fun markDisplayed(controller: ConfiguratorController) {
        val visibilityController = controller.visibilityController
        // Ordinal 0 of the visibility, HIDDEN, is the only state that triggers showing. A
        // controller that is displayed, forced or not yet loaded is left alone.
        if (visibilityController.visibility.ordinal == 0) {
            visibilityController.show(false)
            visibilityController.visibility = Visibility.DISPLAYED
        }
    }

    /**
     * Counterpart of markDisplayed: only a DISPLAYED controller is hidden. Any other visibility
     * state is left as it is.
     */
    fun markHidden(controller: ConfiguratorController) {
        val visibilityController = controller.visibilityController
        if (visibilityController.visibility == Visibility.DISPLAYED) {
            visibilityController.hide()
            visibilityController.visibility = Visibility.HIDDEN
        }
    }

    /**
     * Closes the old mode's panel on every configuration view, then records the new mode and
     * updates fullscreen. It then opens the new mode's panel, and last unfocuses anchors for
     * user-driven changes. Closing a panel usually calls markDisplayed and opening one calls
     * markHidden. Branches 5 and 11 touch neither, and branch 12 opens without hiding.
     */
    internal fun applyToolbox(controller: ConfiguratorController, newToolbox: ToolboxMode, fromUser: Boolean) {
        // Returns before toolboxMode changes, so the mode still reports the previous toolbox.
        if (controller.views.configurationViews.isEmpty()) {
            // views are not ready yet: remember the request
            pendingToolbox = Pair(newToolbox, fromUser)
            return
        }
        val oldToolbox = toolboxMode
        val sameToolbox = newToolbox == oldToolbox
        val refresh: Boolean
        // Only NO_TOOLBOX to NO_TOOLBOX skips the close step and leaves refresh false. Reopening
        // the same non-empty mode still closes and reopens its panel.
        if (sameToolbox && newToolbox == ToolboxMode.NO_TOOLBOX) {
            refresh = false
        } else {
            // close the previous toolbox, dispatched on its ordinal
            when (oldToolbox.ordinal) {
                1 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideCatalog()
                    }
                    markDisplayed(controller)
                }

                2 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideCollection()
                    }
                    markDisplayed(controller)
                }

                // When the same mode is reopened while the current point is dirty, the config
                // point panel is not closed and visibility is not changed. Switching from another
                // mode always closes it.
                3 -> if (!(sameToolbox && currentConfigPoint?.dirty == true)) {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideConfigPoint(sameToolbox)
                    }
                    if (ModelConfiguration.isConfiguratorInAppPoiEnabled) {
                        // Refreshes the POIs with a partial query after the config point panel
                        // closes.
                        requestRefresh(false)
                    }
                    markDisplayed(controller)
                }

                4 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideConfigurationPanel()
                    }
                    markDisplayed(controller)
                }

                5 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hidePointOfInformation()
                    }
                }

                6 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideToolPanel()
                    }
                    markDisplayed(controller)
                }

                7 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideOrderPanel(ConfigurationTab.CART)
                    }
                    markDisplayed(controller)
                }

                8 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideOrderPanel(ConfigurationTab.DIRECT_SEND)
                    }
                    markDisplayed(controller)
                }

                9 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideOrderPanel(ConfigurationTab.NONE)
                    }
                    markDisplayed(controller)
                }

                10 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideOptionsPanel()
                    }
                    markDisplayed(controller)
                }

                11 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideOverlay()
                    }
                }

                12 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideShadeCategoryChooser()
                    }
                    markDisplayed(controller)
                }

                13 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.hideVideos()
                    }
                    markDisplayed(controller)
                }

                else -> {}
            }
            // Set for every change that reached the close step, even one to the same mode.
            refresh = true
        }
        // The mode is recorded before updateFullscreen, so fullscreen is computed from the new
        // toolbox.
        toolboxMode = newToolbox
        updateFullscreen()
        if (toolboxMode != ToolboxMode.NO_TOOLBOX) {
            // open the new toolbox, dispatched on its ordinal
            when (toolboxMode.ordinal) {
                1 -> {
                    // The catalog receives the last configuration only when that configuration has
                    // a collection. Its category is looked up by furniture id either way, and may
                    // come back null.
                    var catalogConfiguration: Configuration? = null
                    val lastConfiguration: Configuration? =
                        if (ModelConfiguration.isCatalogOpeningHintEnabled)
                            controller.sceneController.currentState.project.lastConfiguration()
                        else null
                    val category: Category?
                    if (lastConfiguration != null) {
                        if (lastConfiguration.hasCollection()) {
                            catalogConfiguration = lastConfiguration
                        }
                        val categoryData = DataLayerManager.instance!!
                            .getDataLayer(DataLayerType.CATEGORIES) as CategoryData
                        category = categoryData.getCategoryByKey(lastConfiguration.furniture().id())
                    } else {
                        category = null
                    }
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showCatalog(catalogConfiguration, category)
                    }
                    markHidden(controller)
                }

                2 -> {
                    val current = controller.sceneController.currentState.getSingleConfiguration()
                    // Without a single displayable configuration that has a collection, nothing
                    // opens, but toolboxMode already holds the new mode.
                    if (current != null && current.canBeDisplayed() && current.collection() != null) {
                        for (configurationViewItem in controller.views.configurationViews) {
                            configurationViewItem.showCollection(current)
                        }
                        markHidden(controller)
                    }
                }

                3 -> {
                    // Opening this mode requires a config point set by applyConfigPoint
                    // beforehand; otherwise this throws.
                    val currentPoint = currentConfigPoint!!
                    // Reopening the same mode keeps the dirty flag. Arriving from another mode
                    // clears it.
                    if (!sameToolbox) {
                        currentPoint.dirty = false
                    }
                    val configurations = currentPoint.configurationIds
                        .mapNotNull { id -> controller.sceneController.currentState.getConfiguration(id) }
                        .filter { configuration: Configuration -> configuration.canBeDisplayed() }
                    if (configurations.isNotEmpty()) {
                        // Anchors count as open only when the panel is really shown on at least
                        // one displayable configuration.
                        toolboxOpen = configPointReplace
                        for (configurationViewItem in controller.views.configurationViews) {
                            configurationViewItem.showConfigPoint(currentPoint)
                        }
                        // The in-app POI refresh runs only for a point with usesInAppConfig that
                        // covers exactly one configuration.
                        if (ModelConfiguration.isConfiguratorInAppPoiEnabled
                            && currentPoint.type.usesInAppConfig
                            && currentPoint.configurationIds.size == 1
                        ) {
                            // For example, a type that includes accessories but not shades shows
                            // only accessory POIs. A type that includes both, or neither, shows
                            // all POIs.
                            val poiDisplayMode = if (currentPoint.type.includeAccessories
                                && !currentPoint.type.includeShades
                            ) {
                                PoiDisplayMode.ONLY_ACCESSORY_POI
                            } else if (!currentPoint.type.includeAccessories
                                && currentPoint.type.includeShades
                            ) {
                                PoiDisplayMode.ONLY_SHADE_POI
                            } else {
                                PoiDisplayMode.ALL_POI
                            }
                            val config = PoiViewConfig(poiDisplayMode, ToolbarLayout.NO_TOOLBAR, true)
                            requestRefresh(true, true, config)
                        }
                        markHidden(controller)
                    }
                }

                4 -> {
                    val current = controller.sceneController.currentState.getSingleConfiguration()
                    if (current != null) {
                        for (configurationViewItem in controller.views.configurationViews) {
                            configurationViewItem.showConfigurationPanel(current)
                        }
                        markHidden(controller)
                    }
                }

                5 -> {
                    val poi = pointOfInformation
                    if (poi != null) {
                        // Marked open so that leaving this mode as a user change queues a POI
                        // unfocus.
                        toolboxOpen = true
                        for (configurationViewItem in controller.views.configurationViews) {
                            configurationViewItem.showPointOfInformation(poi)
                        }
                    }
                }

                6 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showToolPanel()
                    }
                    markHidden(controller)
                }

                7 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showOrderPanel(ConfigurationTab.CART)
                    }
                    markHidden(controller)
                }

                8 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showOrderPanel(ConfigurationTab.DIRECT_SEND)
                    }
                    markHidden(controller)
                }

                9 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showOrderPanel(ConfigurationTab.NONE)
                    }
                    markHidden(controller)
                }

                10 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showOptionsPanel()
                    }
                    markHidden(controller)
                }

                11 -> {
                    for (configurationViewItem in controller.views.configurationViews) {
                        configurationViewItem.showOverlay()
                    }
                }

                12 -> {
                    val chooser = categoryChooser
                    // Nothing is shown without a chooser stored by applyConfigurationView.
                    if (chooser != null) {
                        for (configurationViewItem in controller.views.configurationViews) {
                            configurationViewItem.showShadeCategoryChooser(chooser)
                        }
                    }
                }

                13 -> {
                    val current = controller.sceneController.currentState.getSingleConfiguration()
                    if (current != null) {
                        val furniture = current.furniture()
                        if (furniture != null) {
                            val videos = furniture.videos
                            // Videos open only for a single configuration whose furniture lists at
                            // least one video. Otherwise the mode changes with no panel shown.
                            if (videos != null && !videos.isEmpty()) {
                                for (configurationViewItem in controller.views.configurationViews) {
                                    configurationViewItem.showVideos(current)
                                }
                                markHidden(controller)
                            }
                        }
                    }
                }

                else -> {}
            }
        }
        // Only user-driven changes that went through the close step unfocus anchors, and only when
        // leaving ordinal 3 or 5. hideAnchors itself does nothing unless toolboxOpen is set.
        if (fromUser && refresh) {
            val ordinal = oldToolbox.ordinal
            if (ordinal == 3 || ordinal == 5) {
                hideAnchors()
            }
        }
    }

    /**
     * Records the flag, then queues a multi-selection command. Its failures go to
     * SilentErrorLogger and it has no done callback. Bookmarks are refreshed right away, without
     * waiting for the command.
     */
    internal fun sendFullscreenEvent(controller: ConfiguratorController, autoApplies: Boolean) {
        autoApplyEnabled = autoApplies
        val errorCallback = SilentErrorLogger
        val factory = CommandFactory.instance
        val command = CmdMultiSelection(factory.project)
        command.multiSelect = autoApplies
        command.onDone = null
        command.onFail = errorCallback
        factory.addCommand(command)
        MultiSelectionBookmarkRefresher(controller).invoke()
    }

    /**
     * Fires UpdateAlbumAction only when the single configuration's furniture id differs from the
     * last one seen. For example, 12 then 12 does nothing, 12 then null fires, and null then null
     * does nothing.
     */
    internal fun updateAlbum(controller: ConfiguratorController) {
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            val configuration = controller.sceneController.currentState.getSingleConfiguration()
            val currentAlbumId: Long? = configuration?.furniture()?.id()
            val updateAlbum = !CommonUtils.equalsNullSafe(lastAlbumId, currentAlbumId)
            lastAlbumId = currentAlbumId
            if (updateAlbum) {
                UpdateAlbumAction(controller).invoke()
            }
        }
    }

    override fun setController(controller: ConfiguratorController) {
        // The holder gets the controller before the controller gets this presenter, and the
        // scheduler comes last.
        super.setController(controller)
        controller.setPresenter(this)
        scheduler = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * The views are released through the controller before the controller reference is cleared.
     * After release, turning fullscreen off needs a new setController, because the scheduler is
     * gone.
     */
    override fun release() {
        if (scheduler != null) {
            scheduler!!.shutdown()
            scheduler = null
        }
        withController(ReleaseViewsAction)
        lastAlbumId = null
        controller = null
    }

    override fun isAutoApplyEnabled(): Boolean {
        // Reports the fullscreen flag set by updateFullscreen.
        return fullscreen
    }

    /** True while the multi-selection sent by sendFullscreenEvent is on. */
    fun isMultiSelectionActive(): Boolean = autoApplyEnabled

    override fun hasChanges(): Boolean {
        // Same flag as isMultiSelectionActive: true after sendFullscreenEvent(…, true).
        return autoApplyEnabled
    }

    override fun isProcessing(): Boolean = pending

    /**
     * Showing refreshes the POIs, locks every toggle view and queues an enabling POI info command.
     * Hiding queues a disabling command and unlocks the toggles. With sendCommand false, only the
     * views and the refresh change.
     */
    fun setConfiguratorVisible(visible: Boolean, sendCommand: Boolean = true) {
        // && binds tighter than ||. For example, with no model instance and sendCommand false, a
        // real change of visibility still goes through.
        if (!ModelUtils.hasInstance() && sendCommand || configuratorVisible == visible) {
            return
        }

        withController { controller: ConfiguratorController ->
            configuratorVisible = visible
            if (configuratorVisible) {
                // allPoi follows sendCommand. Without a command the refresh uses allPoi false,
                // which requestRefresh allows even with no model instance.
                requestRefresh(false, sendCommand)
                var current = controller.sceneController.currentState.getSingleConfiguration()
                // A room is not sent as the target; the command then gets -1.
                if (current != null && current.isRoom()) {
                    current = null
                }
                for (toggleView in controller.views.toggleViews) {
                    toggleView.setLocked(true)
                }
                if (sendCommand) {
                    // Failures of the enabling command go to ToggleFailureHandler, while failures
                    // of the disabling command below are only logged.
                    val callback = ToggleFailureHandler(this)
                    val instanceId = if (current != null) current.instanceId() else -1L
                    val factory = CommandFactory.instance
                    val command = PoiInfoCommand(factory.project)
                    command.furnitureId = instanceId
                    command.enabled = true
                    command.onDone = null
                    command.onFail = callback
                    factory.addCommand(command)
                }
            } else {
                if (sendCommand) {
                    val callback = SilentErrorLogger
                    val factory = CommandFactory.instance
                    val command = PoiInfoCommand(factory.project)
                    command.furnitureId = -1L
                    command.enabled = false
                    command.onDone = null
                    command.onFail = callback
                    factory.addCommand(command)
                }
                for (toggleView in controller.views.toggleViews) {
                    toggleView.setLocked(false)
                }
            }
        }
    }

    /**
     * Queues a select-all-zones command from the current auto-apply mode. It does nothing while no
     * model instance exists.
     */
    fun refreshAutoApply() {
        if (ModelUtils.hasInstance()) {
            val autoApplies = autoApplyMode.autoApplies(false)
            val factory = CommandFactory.instance
            val command = SelectAllZoneCommand(factory.project)
            command.selectAll = autoApplies
            factory.addCommand(command)
        }
    }

    override fun redraw(metrics: MetricsResults) {
        withController(NotifyTargetsAction(metrics))
    }

    /** True while a config point's targets are open in the configuration toolbox. */
    override val hasSelectedTargets: Boolean
        get() = toolboxMode == ToolboxMode.CONFIGURATION && currentConfigPoint != null

    /**
     * Hands each view the top banner of the shown configuration (its recap, price and title), on
     * the main thread. Without a single configuration shown the banner stays as it is.
     */
    fun updateBanner() {
        withController { controller: ConfiguratorController ->
            AppController.appImplementation.mainThreadScheduler().scheduleDirect {
                val state = controller.sceneController.currentState
                val configuration = state.getSingleConfiguration() ?: return@scheduleDirect
                // The selected accessory is taken only when the state's idRange starts with this
                // configuration's instance id. Its second value is the accessory's instance id.
                // For example, (5, 9) with configuration 5 selects accessory 9, and (6, 9) selects
                // nothing.
                val selectedAccessory = state.idRange?.takeIf { it.first == configuration.instanceId() }
                    ?.let { configuration.accessoryForInstanceId(it.second) }
                // Shade categories are loaded again on each banner update.
                val categories = (DataLayerManager.instance!!.getDataLayer(DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData)
                    .loadCategories()
                val banner = TopBannerRecap(
                    configuration,
                    state.project,
                    selectedAccessory,
                    categories,
                    controller.sceneController.shadeCategory,
                    ShadeCategoryCounter
                )
                RecapBannerUpdate(this, banner).invoke(controller)
            }
        }
    }

    /**
     * Unfocuses anchors only with a model instance, with in-app POIs enabled, and while the
     * configuration toolbox is open.
     */
    override fun refreshAll() {
        if (ModelUtils.hasInstance() && ModelConfiguration.isConfiguratorInAppPoiEnabled) {
            if (toolboxMode == ToolboxMode.CONFIGURATION) {
                hideAnchors()
            }
        }
    }

    /**
     * For example, toggling the current mode closes it, and toggling any other mode opens that
     * mode instead.
     */
    fun toggleToolbox(toolbox: ToolboxMode) {
        if (toolboxMode == toolbox) {
            showToolbox(ToolboxMode.NO_TOOLBOX)
        } else {
            showToolbox(toolbox)
        }
    }

    /**
     * The unfocus command is queued only with a model instance, but the flag is reset either way.
     */
    fun hideAnchors() {
        if (toolboxOpen) {
            if (ModelUtils.hasInstance()) {
                val factory = CommandFactory.instance
                factory.addCommand(CmdPOIUnfocus(factory.project))
            }
            toolboxOpen = false
        }
    }

    /**
     * With no model instance, only a refresh with allPoi false is sent. The default allPoi true
     * does nothing in that case.
     */
    fun requestRefresh(fullQuery: Boolean, allPoi: Boolean = true, config: PoiViewConfig? = null) {
        if (ModelUtils.hasInstance() || !allPoi) {
            withController(RefreshAction(this, fullQuery, allPoi, config))
        }
    }

    /**
     * force defaults to false.
     */
    fun refreshPoi(force: Boolean = false) {
        withController(RefreshPoiAction(this, force))
    }

    /**
     * Fullscreen needs an empty blockingKeys and a mode flagged isFullscreen. An unchanged value
     * returns early, so no extra refresh is scheduled.
     */
    fun updateFullscreen() {
        val fullscreen =
            blockingKeys.isEmpty() && toolboxMode.isFullscreen
        if (fullscreen == this.fullscreen) return
        updateFullscreen(fullscreen)
    }

    private fun updateFullscreen(fullscreen: Boolean) {
        // The flag changes at once, so calls made during the delay compare against the new value.
        this.fullscreen = fullscreen
        val refresh: () -> Unit = {
            withController(
                UpdateFullscreenAction(
                    this
                )
            )
        }
        // showing is immediate, hiding waits for the toolbox animation
        if (fullscreen) refresh() else scheduler!!.schedule(
            CallableAdapter(refresh),
            ModelConfiguration.configuratorToolboxAnimDuration.toLong(),
            TimeUnit.MILLISECONDS
        )
    }

    companion object {
        /**
         * Only these two modes close on configuration events in closeToolboxOnEvent.
         */
        private val visibleToolboxes: List<ToolboxMode> = listOf(
            ToolboxMode.CONFIGURATION,
            ToolboxMode.SHADE_CATEGORY_CHOOSER
        )

        fun isVisibleToolbox(toolboxMode: ToolboxMode): Boolean {
            return visibleToolboxes.contains(toolboxMode)
        }
    }
}
