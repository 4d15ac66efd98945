/*
 * Holds the configurator controller for the AR view and turns scene conditions into the
 * user-facing AR view state. updateArState picks an ArViewState from the camera mode, project
 * contents, loading flags and search state. setFilter and onStop2 route work through
 * withController actions such as ArStateSetter and SetModeAction. setController registers this
 * object as an AR listener, and onStop2 clears the tracking, furniture and camera flags before
 * re-deriving the view state from the scene's mode.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import app.configurator2.TimerHolder
import app.controller2.AppController
import app.controller2.SilentErrorHandler
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.VersionCache
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder
import app.view.LifecycleView
import ar.evtelin.DistanceState
import ar.evtelin.TrackingStates

class ArConfiguratorController : ControllerHolder(), LifecycleView {

    /**
     * These three flags are all cleared by onStop2; cameraActive also backs isUseCamera.
     */
    var trackingStarted = false
    var furnitureShown = false
    var cameraActive = false
    /** Whether the scene's objects may be transformed; hiding the search enables it again. */
    var transformationEnabled = true
    /** Set while the search is shown over the scene, which then stays in the background. */
    var background = false
    val loadingState = TimerHolder()

    /** Set by the AR view while it uses the camera; set first once the view has built its 3D scene. */
    var isUseCamera: Boolean
        get() = cameraActive
        set(value) {
            // The flag is stored before the presenter is told, and only a true value signals that
            // the scene was created.
            cameraActive = value
            if (value) withController { it.presenter.onSceneCreated() }
        }

    /** The marker tracking's distance feedback; none measured until the AR view reports one. */
    var distance: DistanceState = DistanceState.DISTANCE_INVALID

    /** Applies the AR session's tracking state to the scene, then the AR view state. */
    fun setFilter(trackingStatus: TrackingStates.TrackingStatus) {
        withController(ArStateSetter(this, trackingStatus, true))
    }

    fun updateArState(
        controller: ConfiguratorController,
        showOrHideFurniture: Boolean
    ) {
        // Nothing changes while the current 3D mode does not use the camera.
        if (!controller.sceneController.mode3d.useCamera()) return

        // Needs furniture only when the project has no basic configurations, no products are
        // loading and the version cache enables multimeuble; DataLayerManager.instance is
        // dereferenced only after the first two checks pass, and a null instance then throws.
        if (controller.sceneController.currentState.project
                .basicConfigurations().isEmpty()
            && !controller.model.state.areProductsCurrentlyLoading(controller.sceneController)
            && (DataLayerManager.instance!!
                .getDataLayer(DataLayerType.VERSION) as VersionCache)
                .isMultimeubleEnabled
        ) {
            controller.sceneController.setUserContextState(
                ArViewState.AR_NEEDS_FURNIURE,
                showOrHideFurniture
            )
            return
        }

        when (controller.sceneController.searchState.ordinal) {
            0 -> controller.sceneController.setUserContextState(
                ArViewState.AR_SEARCHING,
                showOrHideFurniture
            )

            1 -> controller.sceneController.setUserContextState(
                ArViewState.AR_INITIALIZING,
                showOrHideFurniture
            )

            2 -> {
                // A scale of 2, or isVuforiaDataNeeded being true, gives
                // AR_TRACKING_WITH_FURNITURE; any other scale with isVuforiaDataNeeded false asks
                // for a click, e.g. scale 1 gives AR_TRACKING_NEEDS_CLICK.
                if (controller.sceneController.scale != 2.toShort() && !ModelConfiguration.isVuforiaDataNeeded) controller.sceneController.setUserContextState(
                    ArViewState.AR_TRACKING_NEEDS_CLICK,
                    showOrHideFurniture
                ) else controller.sceneController.setUserContextState(
                    ArViewState.AR_TRACKING_WITH_FURNITURE,
                    showOrHideFurniture
                )
            }

            else -> SilentErrorHandler(
                IllegalStateException("Unknown AR state received")
            )
        }
    }

    override fun setController(controller: ConfiguratorController) {
        super.setController(controller)
        // Each controller set here also gets this object added as an AR listener.
        controller.addArListener(this)
    }

    override fun reset() {
        controller = null
        withController(ResetControllerAction)
    }

    /**
     * Ready only when no big load is running and the project holds at least one configuration of
     * any kind, not just basic ones.
     */
    fun isReadyForAr(controller: ConfiguratorController) =
        !controller.model.state.isBigLoadInProgress
            && controller.sceneController.currentState.project.allConfigurations().isNotEmpty()

    override fun onStart2() {}

    override fun onStop2() {
        trackingStarted = false
        furnitureShown = false
        cameraActive = false
        withController {
            it.sceneController.updateUserTutorialState(ArVisibility.HIDDEN)
            // Mode ordinal 2 re-applies the search state and scale only when the API client
            // reports AR enabled; ordinals 11 and 12 show fixed white-page states, and other modes
            // leave the view state as it is.
            when (it.sceneController.mode3d.ordinal) {
                2 -> {
                    if(AppController.apiClient.isArEnabled()){
                        withController(ArStateSetter(this, it.sceneController.searchState, true))
                        withController(SetModeAction(this, it.sceneController.scale, true))
                    }
                }

                11 -> it.sceneController.setUserContextState(
                    ArViewState.WHITE_PAGE_CAMERA,
                    true
                )

                12 -> it.sceneController.setUserContextState(
                    ArViewState.WHITE_PAGE_EDITION_STEP1,
                    true
                )

                else -> {
                }
            }
        }
    }

    enum class ArVisibility(val isDisplayed: Boolean) {
        HIDDEN(false),
        DISPLAYED(true)
    }

    /**
     * isContentDisplayed defaults to true, so IDLE and the white-page states show content, while
     * every AR_ state except AR_TRACKING_WITH_FURNITURE hides it.
     */
    enum class ArViewState(val isContentDisplayed: Boolean = true) {
        IDLE,
        AR_TRACKING_NEEDS_CLICK(false),
        AR_TRACKING_WITH_FURNITURE(true),
        AR_NEEDS_FURNIURE(false),
        AR_INITIALIZING(false),
        AR_SEARCHING(false),
        WHITE_PAGE_EDITION_STEP1,
        WHITE_PAGE_EDITION_STEP2,
        WHITE_PAGE_CAMERA,
    }

    object ResetControllerAction : (ConfiguratorController) -> Unit {
        override operator fun invoke(controller: ConfiguratorController) {
            // The same controller is both the receiver and the argument of resetComponents.
            controller.resetComponents(controller)
        }
    }
}
