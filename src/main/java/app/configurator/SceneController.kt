/*
 * Holds the scene state of a configurator and reports each change to the SceneListener given at
 * construction. Merges sessions into the shown session currentState, either fully through
 * applyState or only its removals through commitStateChange, and then picks the onProjectReloaded
 * arguments by change kind in applyStateChanges. Part actions enter through handlePartAction:
 * first the request methods add or remove pending events in willHappen, which resolvePart reads
 * newest first. Then dispatchStep feeds advanceLoadingStep, which counts downloads per LoadingStep
 * and keeps unfinished steps in stepsByKey. It also holds the chosen accessory, the selected
 * configurations, the AR feedback states and the 3D mode.
 */
package app.configurator

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.ProjectListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.utils.parts.ShadeRotationData

import app.configuration.loading.unloading.ArConfiguratorController.ArViewState
import app.configuration.loading.unloading.ArConfiguratorController.ArVisibility
import app.configuration.loading.unloading.VisibilityController
import app.dorraren.DorraRen
import app.controller2.AppController
import analytics.furniture.Analytics
import app.controller2.AppImplementation.NumericSetting
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import app.datalayer.cached.ShadeCategoryData
import app.common.CommonUtils
import app.common.Pair2
import app.project.edit.PreloadSet
import d.a.a.b.g.geometry.EditAction
import d.a.a.b.g.geometry.Placement
import ar.evtelin.TrackingStates
import app.tween.TweenController.TweenParams
import gfx.math.vector3.Vector32
import java.util.Collections

import java.io.Serializable

/**
 * The listener is fixed for the controller's life; every notification below goes to it.
 */
class SceneController(
    private val mListener: SceneListener,
) : ProjectListener {
    /**
     * Callbacks made after the controller has already changed its own state; the three default
     * methods at the end route to onUiStateChanged or onViewRefreshed, so implementers need only
     * write the abstract ones.
     */
    interface SceneListener {
        fun onReset()

        fun onCaptureChanged(
            baseCapture: BaseCapture,
            redraw: Boolean,
        )

        /**
         * applySavedProject passes true here only when the saved project carries a different id
         * from the shown one.
         */
        fun onProjectIdChanged(saved: Boolean)

        fun onRotationChanged(
            configuration: Configuration,
            displayedRotation: ShadeRotationData,
        )

        /**
         * The positional add argument is !samePlace from applyStateChanges, true from
         * onProjectRemoved, idChanged from applySavedProject and false from refreshConfiguration;
         * applyStateChanges puts its own add flag into reloadAllConfigurations.
         */
        fun onProjectReloaded(
            project: Project,
            add: Boolean,
            changedConfigurations: Collection<Configuration>,
            changedAccessories: Collection<Configuration>,
            removedConfigurations: Collection<Configuration>,
            reloadAllConfigurations: Boolean = false,
            initialLoad: Boolean = false,
        )

        /**
         * updateConfigurations passes null here unless exactly one configuration id was requested.
         */
        fun onConfigurationDisplayed(configuration: Configuration?)

        fun onAccessorySelected(
            configurationId: Long,
            accessoryInstanceId: Long,
        )

        fun onAccessoryChosen(
            configuration: Configuration?,
            accessory: Accessory?,
        )

        fun onPartsChanged()

        fun onEnvironmentChanged()

        fun onViewRefreshed()

        fun onUiStateChanged()

        fun onStepChanged(step: LoadingStep)

        fun onSelectionCleared()

        fun onMode3dChanged()

        /** The AR search state changed: the views show the new AR state. */
        fun applyState() = onUiStateChanged()

        /** The AR orientation feedback changed. */
        fun onOrientationStateChanged() = onUiStateChanged()

        /** The scene's choices changed (e.g. the shade category): the views redraw. */
        fun notifyListeners(redraw: Boolean) = if (redraw) onViewRefreshed() else onUiStateChanged()
    }

    /** Told of the scene's changes. */
    val listener: SceneListener
        get() = mListener

    /**
     * In handlePartAction every WILL_ value adds a pending event to willHappen and every other
     * value removes the matching one; dispatchStep maps each value to a step status or to nothing.
     */
    enum class PartAction {
        ADDED,
        REMOVED,
        LOADING_FROM_CACHE_ERROR,
        LOADING_IN_3D_ERROR,
        UNLOADING_FROM_CACHE_ERROR,
        UNLOADING_IN_3D_ERROR,
        WILL_LOAD_FROM_CACHE,
        WILL_UNLOAD_FROM_CACHE,
        CANCEL_LOADING,
        FINISH_CACHE_LOADING,
        FINISH_CACHE_UNLOADING,
        WILL_ADD_IN_3D,
        WILL_REMOVE_FROM_3D,
    }

    /**
     * Both angles stay 0 until loadScreenshotAngles runs; buildInitialCamera reads them only for
     * the screenshot generator.
     */
    var screenshotAngleHorizontal = 0f
        private set

    var screenshotAngleVertical = 0f
        private set

    /**
     * While the field is null the getter loads the shade categories and keeps the first one; an
     * empty list leaves it null, so the next read loads again. DataLayerManager.instance must be
     * set, or the getter throws.
     */
    var shadeCategory: ShadeCategory? = null
        get() {
            if (field == null) {
                val list =
                    (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData)
                        .loadCategories()
                if (list.isNotEmpty()) {
                    field = list[0]
                }
            }
            return field
        }

    var changePending: Boolean = false

    /** Set when the next scene update must load the capture again, even an unchanged one. */
    var forceCaptureReload: Boolean = false

    /**
     * Pair of (configuration instance id, accessory instance id) chosen before that accessory
     * existed in the shown session; setPendingAccessory stores it when the lookup fails and
     * onAccessoryAdded retries it.
     */
    var pendingAccessory: Pair2<Long, Long>? = null

    /**
     * A step with DOWNLOADING or LOADING_IN_3D is registered in stepsByKey; reaching DONE or ERROR
     * unregisters it.
     */
    enum class StepStatus {
        DONE,
        DOWNLOADING,
        ERROR,
        LOADING_IN_3D,
    }

    /**
     * resolvePart uses the cache kinds only when asked with add true, and lets just the newest 3D
     * kind decide.
     */
    enum class PartEventType {
        LOADING_FROM_CACHE,
        LOADING_IN_3D,
        UNLOADING_FROM_CACHE,
        UNLOADING_FROM_3D,
    }

    /**
     * Assigning this directly skips the analytics, environment reset and onMode3dChanged call that
     * changeMode3d makes.
     */
    var mode3d: Mode3d = Mode3d.VIEWER
    val mode: Mode3d
        get() = mode3d
    var searchState: TrackingStates.TrackingStatus = TrackingStates.TrackingStatus.SEARCHING
    var scale: Short = 1
    val pendingSteps = ArrayList<EditAction>()
    /**
     * setUserContextState also calls onSelectionCleared; a direct assignment notifies nobody.
     */
    var userContextState: ArViewState = ArViewState.IDLE
    var userTutorialState: ArVisibility = ArVisibility.HIDDEN
    var distanceState: TrackingStates.DistanceState = TrackingStates.DistanceState.DISTANCE_NOT_ENOUGH
    var orientationState: TrackingStates.OrientationState = TrackingStates.OrientationState.ORIENTATION_NOT_ENOUGH
    var controlsState: VisibilityController.Visibility = VisibilityController.Visibility.NONE

    /**
     * Keyed by PartLoadingInfo.hashCode in getShadeSearch, so infos with equal hashes share one
     * search; applyState empties it on a clean change.
     */
    val shadeSearches = HashMap<Int, ShadeSearch>()
    /**
     * The reference never changes, so new sessions are merged into this object rather than swapped
     * in.
     */
    val currentState: ConfigurationSession = ConfigurationSession()
    /**
     * Session edited before being applied; resetDraft resets it in place and pending reads or
     * replaces it.
     */
    var draftState: ConfigurationSession = ConfigurationSession()

    /** The session shown in the scene. */
    val displayed: ConfigurationSession
        get() = currentState

    /** The session waiting to be loaded in the scene. */
    var pending: ConfigurationSession
        get() = draftState
        set(value) {
            draftState = value
        }
    var loadMode: ConfigurationSession.ChangeKind = ConfigurationSession.ChangeKind.IDLE
    val partSearch = PreloadSet()

    /**
     * Placements per configuration instance id still waiting for a project that accepts them;
     * collectMovedConfigurations drains the accepted ones and keeps the rest.
     */
    internal val pendingMoves = HashMap<Long, Placement>()
    internal val pendingAccessoryConfigs = HashMap<Pair2<Long, Long>, Placement>()
    /**
     * Ids whose configurations lacked data when updateConfigurations ran; applyState selects them
     * again after merging a new session.
     */
    internal val pendingConfigIds = ArrayList<Long>()
    /**
     * Pending part events per (configuration instance id, part relationship), kept in the order
     * they were announced; updatePartEvent drops a key once its list is empty.
     */
    internal val willHappen = HashMap<Pair2<Long, PartInstance>, MutableList<PartEvent>>()

    /**
     * Unfinished loading steps keyed by LoadingStep.key(); dispatchStep reuses a stored step so
     * its counts add up across actions.
     */
    internal val stepsByKey = HashMap<Long, LoadingStep>()

    /**
     * Registering here is what makes the override callbacks below hear of accessory and
     * configuration changes in the shown project.
     */
    init {
        currentState.project.projectListener = this
    }

    /**
     * force sends onSelectionCleared even when the state is already the requested one.
     */
    fun setUserContextState(
        userContextState: ArViewState,
        force: Boolean,
    ) {
        if (force || this.userContextState != userContextState) {
            this.userContextState = userContextState
            mListener.onSelectionCleared()
        }
    }

    /**
     * Notifies onEnvironmentChanged only when the visibility actually differs.
     */
    fun updateUserTutorialState(userTutorialState: ArVisibility) {
        if (this.userTutorialState != userTutorialState) {
            this.userTutorialState = userTutorialState
            mListener.onEnvironmentChanged()
        }
    }

    /**
     * Applies only removals: with no pending ids in newState nothing is merged and no listener is
     * called. Otherwise the shown session prepares the removal and the ids are cleared so they are
     * not applied again. The merge then runs with add true.
     */
    fun commitStateChange(newState: ConfigurationSession) {
        val currentSession = currentState
        val hasRemovals =
            if (newState.pendingIds.isEmpty()) {
                false
            } else {
                currentSession.prepareRemoval(newState, newState.pendingIds)
                newState.pendingIds.clear()
                true
            }
        if (hasRemovals) {
            // The copy is taken before the merge so analytics in applyStateChanges still see the
            // project as it was.
            val projectBeforeChange = currentState.project.copy()
            newState.applyChangesTo(currentState, true)
            applyStateChanges(newState, projectBeforeChange, currentState.project, true)
        }
    }

    /**
     * Pending moves are applied to the incoming project before the merge, so the merged
     * configurations already carry their new placements; unlike commitStateChange, the listeners
     * get newState.project as the new project.
     */
    fun applyState(newState: ConfigurationSession) {
        val projectBeforeChange = currentState.project.copy()
        collectMovedConfigurations(newState.project)
        newState.applyChangesTo(currentState, false)
        // toList copies the ids because updateConfigurations clears pendingConfigIds before
        // reading its argument; passing the live list would empty it first.
        updateConfigurations(pendingConfigIds.toList(), false)
        if (newState.changeType.isClean) {
            shadeSearches.clear()
        }
        if (newState.changeType.changesFurnitures()) {
            willHappen.clear()
        }
        applyStateChanges(newState, projectBeforeChange, newState.project, false)
    }

    /**
     * Only environment types with ordinals 2 to 5 are reset: the environment is emptied, ids are
     * dropped and the API client switches to AR for USER_CAPTURE when AR is available, else to
     * VIEWER. A null environment type throws.
     */
    fun resetEnvironment() {
        val environmentType = currentState.project.environment().type()!!
        // Switches on the EnvironmentType ordinals.
        when (environmentType.ordinal) {
            2, 3, 4, 5 -> {
                currentState.project.environment().clear()
                currentState.project.removeAllIds()
                val mode3d =
                    when (environmentType) {
                        EnvironmentType.USER_CAPTURE -> {
                            if (ModelConfiguration.isARAvailable) {
                                Mode3d.AR
                            } else {
                                Mode3d.VIEWER
                            }
                        }

                        else -> {
                            Mode3d.VIEWER
                        }
                    }
                AppController.apiClient.switchMode3d(mode3d)
            }

            else -> {}
        }
    }

    /**
     * Acts only for a non-negative id equal to the shown project's: ids are dropped, listeners get
     * a reload with empty lists, and an environment left without content is reset.
     */
    fun onProjectRemoved(projectId: Long) {
        if (projectId > -1 && currentState.project.id() == projectId) {
            currentState.project.removeAllIds()
            mListener.onProjectReloaded(
                currentState.project,
                true,
                emptyList(),
                emptyList(),
                emptyList(),
            )
            if (!hasEnvironmentContent()) {
                resetEnvironment()
            }
        }
    }

    /**
     * Both settings are read as numbers and stored as floats for buildInitialCamera.
     */
    fun loadScreenshotAngles() {
        screenshotAngleHorizontal =
            AppController.appImplementation
                .getNumericSetting(
                    NumericSetting.RALRALIX_VIEW_ANGLE_HORIZONTAL,
                ).toFloat()
        screenshotAngleVertical =
            AppController.appImplementation
                .getNumericSetting(
                    NumericSetting.RALRALIX_VIEW_ANGLE_VERTICAL,
                ).toFloat()
    }

    /**
     * redraw is true only when the selected capture is the one the project holds: capture type
     * ordinal 0 compares with the first user capture, ordinal 1 with the white page capture. A
     * null or other type throws.
     */
    fun notifyCaptureSelected(baseCapture: BaseCapture) {
        // Switches on the capture type ordinals.
        when (baseCapture.type()?.ordinal) {
            0 -> {
                val capture = currentState.project.environment().userCaptures().first()
                mListener.onCaptureChanged(baseCapture, capture != null && capture.id() == baseCapture.id())
            }

            1 -> {
                val capture = currentState.project.environment().whitePageCaptures().capture()
                mListener.onCaptureChanged(baseCapture, capture != null && capture.id() == baseCapture.id())
            }

            else -> throw IllegalArgumentException("Unsupported capture type : ${baseCapture.type()}")
        }
    }

    /**
     * A null step does nothing. DOWNLOADING adds one expected download; DONE and ERROR switch the
     * status only when done plus failed reach the downloads or the status already matches.
     * Example: after two DOWNLOADING calls, one DONE gives 1+0<2 and the status stays DOWNLOADING;
     * a later ERROR gives 1+1>=2 and sets ERROR.
     */
    fun advanceLoadingStep(
        step: LoadingStep?,
        stepParam: StepStatus,
    ) {
        step ?: return
        var newStatus = step.status
        when (stepParam) {
            StepStatus.DONE -> {
                step.doneCount++
                if (step.status == stepParam || step.doneCount + step.errorCount >= step.downloadCount) {
                    newStatus = stepParam
                }
            }

            StepStatus.DOWNLOADING -> {
                step.downloadCount++
                newStatus = stepParam
            }

            StepStatus.ERROR -> {
                step.errorCount++
                if (step.status == stepParam || step.doneCount + step.errorCount >= step.downloadCount) {
                    newStatus = stepParam
                }
            }

            StepStatus.LOADING_IN_3D -> {
                newStatus = stepParam
            }
        }
        var changed = step.status != newStatus
        step.status = newStatus
        when (stepParam) {
            StepStatus.DOWNLOADING,
            StepStatus.LOADING_IN_3D,
            -> {
                // Registering on each in-progress call lets dispatchStep find this same object,
                // with its counts, on the next action.
                stepsByKey[step.key()] = step
            }

            StepStatus.DONE,
            StepStatus.ERROR,
            -> {
                // The && short-circuits, so the step is unregistered only when its status really
                // changed; a step still waiting on downloads stays registered and the listener is
                // told nothing.
                changed = changed && stepsByKey.remove(step.key()) != null
            }
        }
        if (changed) {
            mListener.onStepChanged(step)
        }
    }

    /**
     * Without a configuration a silent crash report listing the part is shown and nothing changes.
     * Otherwise the part's pending events in willHappen are updated first, and then the loading
     * step for item advances through dispatchStep.
     */
    fun handlePartAction(
        action: PartAction,
        configuration: Configuration?,
        part: BasePart<*>,
        item: DorraRenItem?,
    ) {
        configuration ?: run {
            val appImplementation = AppController.appImplementation
            val crashReport =
                CrashReport(
                    CrashReport.ReportType.SILENT,
                    IllegalArgumentException("Cannot find configuration for part action."),
                    null,
                )
            crashReport.logFurnitures(Collections.singletonList(part))
            appImplementation.showError(crashReport.report)
            return
        }

        val instanceId = configuration.instanceId()
        when (action) {
            PartAction.ADDED -> {
                // A copy of the part is stored as displayed, then the part is applied to the
                // assembly theme (type ordinal 1) or the theme (ordinal 2). For either type the
                // pending 3D load is cleared; any other type throws before dispatchStep runs.
                configuration.storeDisplayedPart(part.copy())
                // Switches on the ModelType ordinals.
                when (part.partType()?.ordinal) {
                    1 -> {
                        configuration.assemblyThemeInstance().applyPart(part)
                        requestLoad3d(instanceId, part, false)
                    }

                    2 -> {
                        configuration.themeInstance().applyPart(part)
                        requestLoad3d(instanceId, part, false)
                    }

                    else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
                }
            }

            // Anchors of a removed accessory are cleaned before its pending 3D unload event is
            // dropped.
            PartAction.REMOVED -> {
                if (part is Accessory) {
                    configuration.cleanAnchorConfiguration(part)
                }
                requestUnload3d(instanceId, part, false)
            }

            // Errors, cancels and finishes remove the matching pending event so resolvePart stops
            // counting it.
            PartAction.LOADING_FROM_CACHE_ERROR -> {
                requestCacheLoad(instanceId, part, false)
            }

            PartAction.LOADING_IN_3D_ERROR -> {
                requestLoad3d(instanceId, part, false)
            }

            PartAction.UNLOADING_FROM_CACHE_ERROR -> {
                requestCacheUnload(instanceId, part, false)
            }

            PartAction.UNLOADING_IN_3D_ERROR -> {
                requestUnload3d(instanceId, part, false)
            }

            PartAction.WILL_LOAD_FROM_CACHE -> {
                requestCacheLoad(instanceId, part, true)
            }

            PartAction.WILL_UNLOAD_FROM_CACHE -> {
                requestCacheUnload(instanceId, part, true)
            }

            PartAction.CANCEL_LOADING -> {
                requestCacheLoad(instanceId, part, false)
            }

            PartAction.FINISH_CACHE_LOADING -> {
                requestCacheLoad(instanceId, part, false)
            }

            PartAction.FINISH_CACHE_UNLOADING -> {
                requestCacheUnload(instanceId, part, false)
            }

            PartAction.WILL_ADD_IN_3D -> {
                requestLoad3d(instanceId, part, true)
            }

            PartAction.WILL_REMOVE_FROM_3D -> {
                requestUnload3d(instanceId, part, true)
            }

            else -> {
                val appImplementation = AppController.appImplementation
                val crashReport =
                    CrashReport(
                        CrashReport.ReportType.SILENT,
                        IllegalArgumentException("Cannot take action (${action.name}) on part"),
                        null,
                    )
                crashReport.logFurnitures(Collections.singletonList(part))
                appImplementation.showError(crashReport.report)
            }
        }
        dispatchStep(action, configuration, item)
    }

    /**
     * Like handlePartAction without a part: only the loading step advances, and willHappen is left
     * untouched.
     */
    fun handleElementAction(
        action: PartAction,
        configuration: Configuration?,
        item: DorraRenItem?,
    ) {
        configuration ?: run {
            AppController.appImplementation.showError(
                CrashReport(
                    CrashReport.ReportType.SILENT,
                    IllegalArgumentException("Cannot find configuration for element action."),
                    null,
                ).report,
            )
            return
        }

        dispatchStep(action, configuration, item)
    }

    /**
     * A non-null result means the project took the move, so the entry leaves pendingMoves, and its
     * second flag says whether the configuration changed and must be reported. Moves the project
     * rejects stay for a later call. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    fun collectMovedConfigurations(project: Project): List<Configuration> {
        val changes = ArrayList<Configuration>()
        val pendingMoveSet = pendingMoves.entries
        val iterator = pendingMoveSet.iterator()
        while (iterator.hasNext()) {
            val (instanceId, placement) = iterator.next()
            val movedConfiguration = project.moveConfiguration(instanceId, placement)
            if (movedConfiguration != null) {
                iterator.remove()
                if (movedConfiguration.second) {
                    changes.add(movedConfiguration.first)
                }
            }
        }

        return changes
    }

    fun buildInitialCamera(): TweenParams {
        val isScreenshot = ModelConfiguration.isScreenshotGenerator
        val angleHorizontal =
            if (isScreenshot) {
                screenshotAngleHorizontal
            } else {
                ModelConfiguration.cameraDefaultAngleHorizontal
            }
        // The vertical angle is negated in both cases, e.g. a screenshot vertical angle of 30
        // gives -30.
        val angleVertical =
            -if (isScreenshot) {
                screenshotAngleVertical
            } else {
                ModelConfiguration.cameraDefaultAngleVertical
            }
        val factor =
            AppController.appImplementation
                .getNumericSetting(
                    NumericSetting.CAMERA_INITIAL_POSITION_FACTOR,
                ).toFloat()
        return TweenParams(-1L, -1L, angleHorizontal, angleVertical, factor, Vector32(0f))
    }

    /**
     * Any accessory addition retries the pending choice, since the accessory it waited for may now
     * exist; setPendingAccessory clears it or stores it again.
     */
    override fun onAccessoryAdded(
        configuration: Configuration,
        accessory: Accessory,
    ) {
        pendingAccessory?.let { pending ->
            setPendingAccessory(pending.first, pending.second)
        }
    }

    /**
     * The chosen accessory is cleared only when the removed one is the chosen accessory of the
     * chosen configuration and no replacement keeps its relationship id.
     */
    override fun onAccessoryRemoved(
        configuration: Configuration,
        accessory: Accessory,
        replacement: Accessory?,
    ) {
        currentState.idRange?.let { idRangePair ->

            val configurationId = idRangePair.first
            val accessoryId = idRangePair.second
            val configurationIdChosen = configuration.instanceId()

            if (configurationId != null && configurationId == configurationIdChosen) {
                val accessoryIdRemoved = accessory.relationship().id()
                if (accessoryId != null && accessoryId == accessoryIdRemoved &&
                    (replacement == null || replacement.relationship().id() != accessoryId)
                ) {
                    setPendingAccessory(null, null)
                }
            }
        }
    }

    /**
     * The configuration is unselected, and the chosen accessory is cleared if it belonged to it.
     */
    override fun onConfigurationRemoved(configuration: Configuration) {
        currentState.let { state ->
            state.selectedConfigurationIds.remove(configuration.instanceId())
            state.idRange?.let { range ->
                val configurationId = range.first
                val configurationIdChosen = configuration.instanceId()
                if (configurationId != null && configurationId == configurationIdChosen) {
                    setPendingAccessory(null, null)
                }
            }
        }
    }

    /**
     * Does nothing unless the change touches furniture. A clean change tracks every configuration
     * of the old project and, when add is false, records the new one. Other changes record the
     * incoming project when additive and add is false, and track the removals when negative.
     */
    fun applyStateChanges(
        newState: ConfigurationSession,
        projectBeforeChange: Project,
        newProject: Project,
        add: Boolean,
    ) {
        val incomingProject = newState.project
        when {
            newState.changeType.changesFurnitures() -> {
                if (newState.changeType.isClean) {
                    Analytics.factory.trackAllConfigurations(mode3d, projectBeforeChange)
                    if (!add) {
                        Analytics.factory.recordProjectFurniture(mode3d, newProject)
                    }
                } else {
                    if (!add && newState.changeType.isAdditive) {
                        Analytics.factory.recordProjectFurniture(mode3d, incomingProject)
                    }
                    if (newState.changeType.isNegative) {
                        Analytics.factory.trackRemovedConfigurations(
                            mode3d,
                            newState.configurationsToRemove,
                            newProject,
                        )
                    }
                }
                // Listeners get add = !samePlace, so a reload into a project with another id is
                // flagged as new.
                val samePlace = projectBeforeChange.id() == newProject.id()
                // Switches on the change type ordinals.
                when (newState.changeType.ordinal) {
                    1 -> {
                        mListener.onProjectReloaded(
                            newProject,
                            !samePlace,
                            incomingProject.allConfigurations(),
                            emptyList(),
                            emptyList(),
                            add,
                            true,
                        )
                    }

                    2 -> {
                        mListener.onProjectReloaded(
                            newProject,
                            !samePlace,
                            incomingProject.allConfigurations(),
                            emptyList(),
                            projectBeforeChange.allConfigurations(),
                            add,
                        )
                    }

                    3, 4 -> {
                        mListener.onProjectReloaded(newProject, !samePlace, emptyList(), emptyList(), emptyList(), add)
                    }

                    5 -> {
                        mListener.onProjectReloaded(
                            newProject,
                            !samePlace,
                            emptyList(),
                            emptyList(),
                            newState.configurationsToRemove,
                            add,
                            true,
                        )
                    }

                    6, 7 -> {
                        mListener.onProjectReloaded(
                            newProject,
                            !samePlace,
                            incomingProject.allConfigurations(),
                            emptyList(),
                            newState.configurationsToRemove,
                            add,
                            true,
                        )
                    }

                    else -> {}
                }
                // Runs for every furniture change, including ordinals that sent no reload.
                mListener.onConfigurationDisplayed(currentState.getSingleConfiguration())
            }
        }
    }

    /**
     * Copies saved values into the shown project without replacing it. Pending moves are first
     * applied to savedProject. When the ids match, id, saved flag, name, photo, tags and
     * configuration ids are copied and any difference sets projectChanged. Moved configurations
     * trigger a reload listing them as changed. Otherwise an id change, a difference or force
     * triggers onProjectIdChanged.
     */
    fun applySavedProject(
        savedProject: Project,
        force: Boolean = false,
    ) {
        val oldProjectId = currentState.project.id()
        val newProjectId = savedProject.id()
        val idChanged = oldProjectId != newProjectId
        val changedConfigurations = collectMovedConfigurations(savedProject)
        var projectChanged = idChanged
        if (!idChanged) {
            // Each difference is checked before its copy, because after copying the values are
            // equal.
            projectChanged = currentState.project.id() != savedProject.id()
            currentState.project.setId(savedProject.id())
            if (savedProject.isSavedForUser) {
                currentState.project.setSavedForUser()
            }
            projectChanged = projectChanged || currentState.project.name() != savedProject.name()
            currentState.project.setName(savedProject.name())
            projectChanged = projectChanged || currentState.project.photo() != savedProject.photo()
            currentState.project.setPhoto(savedProject.photo())
            projectChanged = projectChanged || currentState.project.tags() != savedProject.tags()
            currentState.project.tags().clear()
            currentState.project.tags().addAll(savedProject.tags())
            for (configuration in savedProject.allConfigurations()) {
                currentState.getConfiguration(configuration.instanceId())?.let {
                    projectChanged = projectChanged || it.id != configuration.id
                    it.setId(configuration.id)
                }
            }
        }
        if (changedConfigurations.isNotEmpty()) {
            mListener.onProjectReloaded(
                currentState.project,
                idChanged,
                emptyList(),
                changedConfigurations,
                emptyList(),
            )
        } else if (projectChanged || idChanged || force) {
            mListener.onProjectIdChanged(idChanged)
        }
    }

    /**
     * The first request for a hash creates the search; later requests with an equal hash get that
     * same object.
     */
    fun getShadeSearch(partLoadingInfo: DorraRen.PartLoadingInfo): ShadeSearch {
        val key = partLoadingInfo.hashCode()
        return shadeSearches.getOrPut(key) { ShadeSearch(-2L) }
    }

    /**
     * Without item there is no step and advanceLoadingStep returns at once. The key is built as in
     * LoadingStep.key(), so a registered step is reused; otherwise a fresh one starts at DONE with
     * zero counts, and a DONE on it changes nothing and notifies nobody.
     */
    internal fun dispatchStep(
        action: PartAction,
        configuration: Configuration,
        item: DorraRenItem?,
    ) {
        val instanceId = configuration.instanceId()
        val step =
            item?.let {
                val key = CommonUtils.combineHashLong(CommonUtils.combineHashLong(0L, instanceId), it)
                stepsByKey[key] ?: LoadingStep(instanceId, it)
            }
        when (action) {
            PartAction.ADDED -> advanceLoadingStep(step, StepStatus.DONE)
            PartAction.REMOVED -> advanceLoadingStep(step, StepStatus.DONE)
            PartAction.LOADING_FROM_CACHE_ERROR -> advanceLoadingStep(step, StepStatus.ERROR)
            PartAction.LOADING_IN_3D_ERROR -> advanceLoadingStep(step, StepStatus.ERROR)
            PartAction.UNLOADING_FROM_CACHE_ERROR -> advanceLoadingStep(step, StepStatus.ERROR)
            PartAction.UNLOADING_IN_3D_ERROR -> advanceLoadingStep(step, StepStatus.ERROR)
            PartAction.WILL_LOAD_FROM_CACHE -> advanceLoadingStep(step, StepStatus.DOWNLOADING)
            // Unload-from-cache, finish-cache and remove-from-3D announcements leave the step as
            // it is.
            PartAction.WILL_UNLOAD_FROM_CACHE -> {}
            PartAction.CANCEL_LOADING -> advanceLoadingStep(step, StepStatus.DONE)
            PartAction.FINISH_CACHE_LOADING -> {}
            PartAction.FINISH_CACHE_UNLOADING -> {}
            PartAction.WILL_ADD_IN_3D -> advanceLoadingStep(step, StepStatus.LOADING_IN_3D)
            PartAction.WILL_REMOVE_FROM_3D -> {}
            else -> {
                AppController.appImplementation.showError(
                    CrashReport.ErrorReport(
                        CrashReport.ReportType.SILENT,
                        IllegalArgumentException("Cannot take action (${action.name}) on element"),
                    ),
                )
            }
        }
    }

    /**
     * Returns the part currently held by the given instance, taking the pending
     * load and unload events into account.
     */
    fun resolvePart(
        instanceId: Long,
        instance: PartInstance,
        partType: ModelType,
        add: Boolean,
    ): BasePart<*>? {
        // Starts from the part stored in the configuration, read from accessories for ordinal 1
        // and shades for ordinal 2; a missing configuration leaves null.
        var base: BasePart<*>? = null
        currentState.project.getConfiguration(instanceId, true)?.let { configuration ->
            // Switches on the ModelType ordinals.
            when (partType.ordinal) {
                1 -> base = configuration.accessories()[instance]
                2 -> base = configuration.shades()[instance]
                else -> throw IllegalArgumentException("Unknown part type")
            }
        }
        val key = Pair2(instanceId, instance)
        val eventSet = willHappen[key]

        // Events of other part types are skipped and the rest are read newest first. The first 3D
        // event seen sets the result, the part for a load or null for an unload. With add true,
        // the first cache event seen sets the result and ends the walk. Example: [LOADING_IN_3D
        // p1, UNLOADING_FROM_3D p2] gives null.
        if (!eventSet.isNullOrEmpty()) {
            var shouldClear = true
            var pending3d = true
            var index = eventSet.size - 1
            while (index >= 0 && shouldClear) {
                val partEvent = eventSet[index--]
                if (partEvent.part.partType() != partType) {
                    continue
                }
                when (partEvent.eventType) {
                    PartEventType.LOADING_FROM_CACHE -> {
                        if (!add) {
                            continue
                        }
                        base = partEvent.part
                    }

                    PartEventType.LOADING_IN_3D -> {
                        if (pending3d) {
                            base = partEvent.part
                        }
                        pending3d = false
                        continue
                    }

                    PartEventType.UNLOADING_FROM_CACHE -> {
                        if (!add) {
                            continue
                        }
                        if (shouldClear) {
                            base = null
                        }
                    }

                    PartEventType.UNLOADING_FROM_3D -> {
                        if (pending3d) {
                            base = null
                        }
                        pending3d = false
                        continue
                    }

                    else -> throw IllegalArgumentException("Unsupported event type : ${partEvent.eventType}")
                }
                shouldClear = false
            }
        }
        return base
    }

    internal fun requestCacheLoad(
        instanceId: Long,
        part: BasePart<*>?,
        add: Boolean,
    ) {
        // A null part throws; with add the event is appended, otherwise one equal event is
        // removed.
        updatePartEvent(instanceId, part!!, PartEventType.LOADING_FROM_CACHE, add)
    }

    internal fun requestLoad3d(
        instanceId: Long,
        part: BasePart<*>?,
        add: Boolean,
    ) {
        updatePartEvent(instanceId, part!!, PartEventType.LOADING_IN_3D, add)
    }

    internal fun requestCacheUnload(
        instanceId: Long,
        part: BasePart<*>?,
        add: Boolean,
    ) {
        updatePartEvent(instanceId, part!!, PartEventType.UNLOADING_FROM_CACHE, add)
    }

    internal fun requestUnload3d(
        instanceId: Long,
        part: BasePart<*>?,
        add: Boolean,
    ) {
        updatePartEvent(instanceId, part!!, PartEventType.UNLOADING_FROM_3D, add)
    }

    /**
     * The key uses the part's relationship, so all events of one part slot in one configuration
     * share a list. Removal takes out the first equal event and drops the key once the list is
     * empty; removing an event never added does nothing. Duplicates may be added, so two
     * announcements need two finishing calls.
     */
    private fun updatePartEvent(
        instanceId: Long,
        part: BasePart<*>,
        eventType: PartEventType,
        add: Boolean,
    ) {
        val instance = Pair2(instanceId, part.relationship())
        val event = PartEvent(part, eventType)
        if (willHappen.containsKey(instance)) {
            val partEvents = willHappen[instance]!!
            if (add) {
                partEvents.add(event)
            } else {
                partEvents.remove(event)
                if (partEvents.isEmpty()) {
                    willHappen.remove(instance)
                }
            }
        } else {
            if (add) {
                willHappen[instance] = mutableListOf(event)
            }
        }
    }

    fun resetDraft() {
        draftState.reset(false)
    }

    /**
     * Null ids or a missing configuration give null; a found configuration with a null accessory
     * id throws.
     */
    internal fun findAccessory(ids: Pair2<Long, Long>?): Accessory? {
        var accessory: Accessory? = null
        ids?.let {
            val configInstanceId = it.first
            val accessoryInstanceId = it.second
            currentState.getConfiguration(configInstanceId)?.let { configuration ->
                accessory = configuration.accessoryForInstanceId(accessoryInstanceId!!)
            }
        }
        return accessory
    }

    /**
     * Notes that the part [partId] of the configuration [instanceId] changed in place: the
     * configuration joins the session's modified ids, to be saved.
     */
    fun markChanged(instanceId: Long, partId: Long) {
        // Keeps pendingIds free of duplicates, so commitStateChange prepares each removal once.
        if (!currentState.pendingIds.contains(instanceId)) {
            currentState.pendingIds.add(instanceId)
        }
    }

    /** Whether the part [partId] of the configuration [instanceId] is shown opaque. */
    fun isOpaque(instanceId: Long, partId: Long): Boolean =
        currentState.project.getConfiguration(instanceId, true)?.instanceState(partId)?.isOpaque() ?: false

    /**
     * Same key as LoadingStep.key(), so a step is found only while registered, after an
     * in-progress status and before the call that finishes it.
     */
    internal fun findStep(
        configuration: Configuration,
        item: DorraRenItem,
    ): LoadingStep? {
        val instanceId = configuration.instanceId()
        val key = CommonUtils.combineHashLong(CommonUtils.combineHashLong(0L, instanceId), item)
        return stepsByKey[key]
    }

    fun isInstanceOpaque(
        configurationId: Long,
        instanceId: Long,
    ): Boolean {
        // A missing configuration gives false.
        val project = currentState.project
        val configuration = project.getConfiguration(configurationId, true)
        if (configuration != null) {
            val state: InstanceState = configuration.instanceState(instanceId)
            if (state.isOpaque) {
                return true
            }
        }
        return false
    }

    /**
     * Only environment types with ordinals 2 to 5 can count as empty, the same ones
     * resetEnvironment handles; any other type counts as having content. A null type throws.
     */
    fun hasEnvironmentContent(): Boolean {
        val environment = currentState.project.environment()
        // Switches on the EnvironmentType ordinals.
        when (environment.type()!!.ordinal) {
            2, 3, 4, 5 -> {
                return !environment.isEmpty
            }

            else -> {
                return true
            }
        }
    }

    /**
     * The configuration goes in the changedAccessories slot, with add false and initialLoad true.
     */
    fun refreshConfiguration(configuration: Configuration) {
        mListener.onProjectReloaded(
            currentState.project,
            false,
            emptyList(),
            Collections.singletonList(configuration),
            emptyList(),
            initialLoad = true,
        )
    }

    /**
     * Equality uses the event type and the part, so updatePartEvent can remove an event by
     * building a new equal one; hashCode combines the same two fields.
     */
    internal class PartEvent(
        val part: BasePart<*>,
        val eventType: PartEventType,
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other.javaClass != PartEvent::class.java) {
                return false
            }
            val oe = this.eventType
            val one = (other as PartEvent).eventType
            if (!CommonUtils.equalsNullSafe(oe, one)) {
                return false
            }
            val op = this.part
            val np = other.part
            return CommonUtils.equalsNullSafe(op, np)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.combineHash(hash, eventType)
            hash = CommonUtils.combineHash(hash, part)
            return hash
        }
    }

    fun updateLoadMode(loadMode: ConfigurationSession.ChangeKind) {
        this.loadMode = loadMode
    }

    /**
     * When the mode really changes and analytics map old and new modes to different event actions,
     * the old mode's tracking closes for the project and the project is recorded under the new
     * mode. The environment check below runs even when the mode is unchanged, and so does the
     * listener call.
     */
    fun changeMode3d(mode3d: Mode3d) {
        if (this.mode3d != mode3d) {
            var retrack = false
            val factory = Analytics.factory
            val oldMode = this.mode3d
            currentState?.let {
                val currentAction = factory.toEventAction(oldMode)
                val newAction = factory.toEventAction(mode3d)
                if (currentAction != null && newAction != null && currentAction != newAction) {
                    factory.trackAllConfigurations(oldMode, it.project)
                    retrack = true
                }
            }
            if (retrack) {
                factory.recordProjectFurniture(mode3d, currentState.project)
            }
        }
        // Switches on the EnvironmentType ordinals.
        when (currentState.project.environment().type()?.ordinal) {
            // For environment type ordinal 1 the editing modes listed, and for ordinals 2 to 4 AR
            // and VIEWER, drop the project's ids and set the type to NONE.
            1 -> when (mode3d) {
                Mode3d.MASK_EDITOR,
                Mode3d.LINE_EDITOR,
                Mode3d.ERASER,
                Mode3d.FREEZE,
                Mode3d.FREEZE_PRECOMPUTED,
                Mode3d.VERTICALITY,
                -> {
                    // onProjectRemoved runs before the type becomes NONE, so its
                    // hasEnvironmentContent check still sees the old type.
                    onProjectRemoved(currentState.project.id())
                    currentState.project.environment().setType(EnvironmentType.NONE)
                }

                else -> {}
            }

            2, 3, 4 -> when (mode3d) {
                Mode3d.AR,
                Mode3d.VIEWER,
                -> {
                    onProjectRemoved(currentState.project.id())
                    currentState.project.environment().setType(EnvironmentType.NONE)
                }

                else -> {}
            }

            else -> {}
        }

        // The mode is stored only after the environment handling, so onProjectRemoved above still
        // runs under the old mode.
        this.mode3d = mode3d
        mListener.onMode3dChanged()
    }

    /**
     * pendingAccessory is cleared first, so each call replaces any earlier pending pair. If either
     * id is null, the choice is cleared and the listener is told only if one was set. Choosing the
     * pair already chosen does nothing. Otherwise a found accessory becomes the choice and is
     * reported, and a missing one is kept pending.
     */
    fun setPendingAccessory(
        configInstanceId: Long?,
        accessoryInstanceId: Long?,
    ) {
        var configuration: Configuration? = null
        var accessory: Accessory? = null
        var change = false
        pendingAccessory = null
        if (!(configInstanceId == null || accessoryInstanceId == null)) {
            val targetIdPair = currentState.idRange
            if (configInstanceId != targetIdPair?.first || accessoryInstanceId != targetIdPair?.second) {
                accessory = currentState.getConfiguration(configInstanceId)?.accessoryForInstanceId(accessoryInstanceId)
                if (accessory != null) {
                    // The configuration is taken from the accessory itself, and it must be set, or
                    // this throws.
                    configuration = accessory.configuration()!!
                    currentState.idRange = Pair2(configInstanceId, accessoryInstanceId)
                    change = true
                } else {
                    pendingAccessory = Pair2(configInstanceId, accessoryInstanceId)
                }
            }
        } else {
            change = currentState.idRange != null
            currentState.idRange = null
        }
        if (change) {
            mListener.onAccessoryChosen(configuration, accessory)
        }
    }

    /**
     * @return whether the displayed selection changed
     */
    fun updateConfigurations(
        configInstanceIds: List<Long>,
        notify: Boolean,
    ): Boolean {
        // Clearing first means a call that succeeds forgets any earlier waiting request.
        pendingConfigIds.clear()
        if (configInstanceIds.isEmpty()) {
            return false
        }
        // Missing or non-displayable configurations with an id of 0 or more mean data is still
        // needed; those with a negative id are just skipped, and rooms are never selected.
        var dataRequired = false
        val oldSelection = currentState.selectedIds
        var requestedSelection = configInstanceIds.size
        with(currentState) {
            selectedConfigurationIds.clear()
            for (instanceId in configInstanceIds) {
                val configuration = getConfiguration(instanceId)
                when {
                    configuration == null ||
                        !configuration.canBeDisplayed() -> {
                        if (instanceId >= 0L) {
                            dataRequired = true
                        }
                    }

                    !configuration.isRoom -> {
                        selectedConfigurationIds.add(instanceId)
                    }
                }
            }
        }

        // When data is missing, all requested ids wait for applyState and false is returned,
        // though the selection was already rebuilt above.
        if (dataRequired) {
            pendingConfigIds.addAll(configInstanceIds)
            return false
        } else {
            val newSelection = currentState.selectedIds
            // The selection read before and after is compared by size and containment, e.g. {1,2}
            // against {2} differs in size and counts as changed.
            if (oldSelection.size != newSelection.size || !oldSelection.containsAll(newSelection)) {
                if (notify) {
                    val configuration =
                        if (requestedSelection == 1) {
                            currentState.getConfiguration(configInstanceIds[0])
                        } else {
                            null
                        }
                    mListener.onConfigurationDisplayed(configuration)
                }
                return true
            }
            return false
        }
    }

    /**
     * Progress of one item loading for one configuration instance; the counters only grow and the
     * status starts at DONE. equals compares instanceId, item, status and both sequence fields,
     * and hashCode mixes key(), status and the sequences.
     */
    class LoadingStep(
        val instanceId: Long,
        val item: DorraRenItem,
    ) {
        var downloadCount = 0
        var errorCount = 0
        var doneCount = 0
        var sequenceA: Long = 0
        var sequenceB: Long = 0
        var status: StepStatus = StepStatus.DONE

        /**
         * Must give the same value as the keys built in dispatchStep and findStep, since every
         * stepsByKey lookup relies on it.
         */
        internal fun key() =
            CommonUtils.combineHashLong(
                CommonUtils.combineHashLong(0L, instanceId),
                item,
            )

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (LoadingStep::class.java != other.javaClass) {
                return false
            }
            if (!CommonUtils.equalsNullSafe(instanceId, (other as LoadingStep).instanceId)) {
                return false
            }
            if (!CommonUtils.equalsNullSafe(item, other.item)) {
                return false
            }
            if (!CommonUtils.equalsNullSafe(status, other.status)) {
                return false
            }
            if (!CommonUtils.equalsNullSafe(sequenceA, other.sequenceA)) {
                return false
            }
            return CommonUtils.equalsNullSafe(sequenceB, other.sequenceB)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.combineHash(hash, key())
            hash = CommonUtils.combineHash(hash, status)
            hash = CommonUtils.combineHash(hash, sequenceA)
            hash = CommonUtils.combineHash(hash, sequenceB)
            return hash
        }
    }

    companion object {
        /** [applySavedProject] in the static form its callers write, force left at false. */
        @JvmStatic
        fun applySavedProjectDefault(sceneController: SceneController, savedProject: Project, force: Boolean = false) =
            sceneController.applySavedProject(savedProject, force)
    }
}
