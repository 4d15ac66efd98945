/*
 * Hosts a libGDX scene (`Assets`) inside a fragment and, for camera-based 3D modes, an `ArSession`
 * bound to that scene. `onCreate` builds the scene from preferences, resources and model flags,
 * then starts the AR session, which must come after the scene exists because `startArSession`
 * dereferences `scene`. `onStart`/`onStop` register and dispose the sensor-state observers kept in
 * `sensorStates`. `onResume`/`onPause` resume and pause the session. `onStop2` reacts to a change
 * of `mode3d` in `AppController.apiClient.state` by starting or tearing down the session and
 * queuing a `SwitchModeCommand` through `startRendering`. The shared state is `arSession`,
 * `scene`, `mode3d` and `sensorStates`, all touched across these callbacks.
 */
package app.ar.visualization

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.assets.Assets
import app.ar.ArController
import app.catalog.actions.ResourceHelper
import app.command.CommandFactory
import app.command.action.SwitchModeCommand
import app.configuration.loading.unloading.DialogManager
import app.configurator2.ProjectLoader
import app.configurator2.SubscriptionBag
import app.controller2.AppController
import app.controller2.AppImplementation
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache as VersionData
import app.furniture.ViewFinder
import app.main.BaseActivityInterface
import app.main.NavigationItem
import app.parameters.AppParameters
import app.preferences.AppPreferences
import app.ui.render.RenderModeManager.RenderMode
import app.view.Dismissable
import app.view.LifecycleView
import app.view.Resettable
import app.view.overlay.ConfigView
import ar.evtelin.ArSession
import ar.evtelin.Callback
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

/**
 * Fragment provider for AR 3D realistic preview.
 */
class ArVisualizationFragment :
    AndroidFragmentApplication(),
    NavigationItem,
    Resettable,
    Dismissable,
    LifecycleView {

    /**
     * All accepted sensors states.
     */
    private enum class SensorStateKey {
        /**
         * Keys under which the observers are stored in `sensorStates`; `stopArSession` disposes
         * each key by name.
         */
        DISTANCE_STATE, ORIENTATION_STATE, TRACKING;
    }

    /**
     * Communication between Activity and Fragment.
     */
    internal var activityInterface: BaseActivityInterface? = null

    /**
     * Fragment underlying scene.
     */
    private var scene: Assets? = null

    /**
     * AR Session handling.
     */
    private var arSession: ArSession? = null

    /**
     * View displayed while the AR camera is loading.
     */
    internal var loadingView: View? = null

    /**
     * Text of the AR camera loading view.
     */
    internal var loadingText: TalrerelTextView? = null

    /**
     * Is AR feature available ?
     */
    private var arCoreAvailable = false

    /**
     * If fragment is running.
     */
    var started = false

    /**
     * If fragment is resumed.
     */
    private var resumed = false

    /**
     * Sensors values toggles listeners.
     */
    private val sensorStates = SubscriptionBag()

    /**
     * Current render 3D mode.
     */
    private var mode3d = Mode3d.VIEWER

    /**
     * Camera toggling closures.
     */
    private val enableCamera: () -> Unit = { AppController.apiClient.arState.isUseCamera = true }
    /**
     * `enableCamera` is registered on the scene's `visualization3dListeners` in `onCreate`.
     * `disableCamera` becomes a command's `previousMode` in `startRendering` and is called
     * directly by `onStop2` when the render mode does not change.
     */
    private val disableCamera: () -> Unit = { AppController.apiClient.arState.isUseCamera = false }

    /**
     * Reads the filter order and the min-cutoff, beta and derivative-cutoff values for rotation
     * and translation from preferences and parameters. Runs from `registerStateListeners`, after
     * the session has been checked.
     */
    override fun resetState() {
        val session = arSession
        // Without a session, or with a session that has no marker, nothing is read.
        if (session?.marker != null) {
            // Continuous values settings.
            val order = AppPreferences.instance.getInt(
                requireContext(),
                "FILTER_ORDER"
            )

            // Rotation filter settings.
            val minCutoffRotation =
                AppParameters.getDoubleSetting(
                    requireContext(),
                    "ROTATION_FILTER_MINCUTOFF"
                )
            val betaRotation =
                AppParameters.getDoubleSetting(
                    requireContext(),
                    "ROTATION_FILTER_BETA"
                )
            val dCutoffRotation =
                AppParameters.getDoubleSetting(
                    requireContext(),
                    "ROTATION_FILTER_DCUTOFF"
                )

            // Translation filter settings.
            val minCutoffTranslation =
                AppParameters.getDoubleSetting(
                    requireContext(),
                    "TRANSLATION_FILTER_MINCUTOFF"
                )
            val betaTranslation =
                AppParameters.getDoubleSetting(
                    requireContext(),
                    "TRANSLATION_FILTER_BETA"
                )
            val dCutoffTranslation = AppParameters.getDoubleSetting(
                requireContext(),
                "TRANSLATION_FILTER_DCUTOFF"
            )
        }
    }

    /**
     * Only acts outside AR mode and while resumed; the runnable is posted so it runs on the view's
     * UI queue after the current work.
     */
    override fun onStart2() {
        if (AppController.apiClient.state.mode3d != Mode3d.AR) {
            if (isResumed) {
                view!!.post(ShowLoadingTextRunnable(this, false, 0))
            }
        }
    }

    /**
     * Returns 1 for every other item, whatever it is.
     */
    override fun compareTo(other: NavigationItem): Int {
        return 1
    }

    /**
     * Start an ArSession.
     *
     * @return if the session fails with an exception or not.
     */
    private fun startArSession(): Boolean {
        // Returns true when an exception was caught, false otherwise. For example, with
        // `arCoreAvailable` false the session is set to null, the `let` block is skipped and the
        // result is false, not a failure.
        try {
            arSession =
                if (arCoreAvailable) {
                    ArController()
                } else {
                    null
                }
            arSession?.let {
                val marker = it.marker
                AppPreferences.instance.getInt(
                    context!!,
                    "CAMERA_QUALITY"
                )
                // A marker that is null or not an `ArController` makes this cast throw; the catch
                // below then reports it with the no-camera message.
                marker as ArController

                (it.marker as ArController).activity = activity
                (it.marker as ArController).scene = scene
                // Requires `scene` to be set, so this only works after `onCreate` has built it.
                scene!!.arSession = it
                scene!!.editor?.arController?.setSession(it)
                (it.observation as ArController).start()
            }
        } catch (e: Exception) {
            // ARCore's device-incompatible exception selects the unsupported message; any other
            // exception selects the no-camera message.
            val message =
                if (e is UnavailableDeviceNotCompatibleException) {
                    R.string.arcore_unsupported
                } else {
                    R.string.error_no_camera
                }
            activityInterface!!.showError(
                CrashReport(
                    CrashReport.ReportType.DISPLAYED,
                    e,
                    null
                )
                    .withMessage(getString(message))
                    .report
            )
            // Clearing the session turns later pause, resume and stop calls into no-ops. Both
            // loading dialogs are closed so none stays on screen after the error.
            arSession = null
            AppController.apiClient.dialogManager.closeDialog(DialogManager.DialogType.LOADING)
            AppController.apiClient.dialogManager.closeDialog(
                DialogManager.DialogType
                    .LOADING_WITH_AR_HELP
            )
            return true
        }
        return false
    }

    /**
     * Pause the AR session.
     */
    private fun pauseArSession() {
        // Does nothing when no session exists.
        arSession?.observation?.pause()
    }

    /**
     * Resume the AR session.
     */
    private fun resumeArSession() {
        // Does nothing when no session exists.
        arSession?.observation?.resume()
    }

    /**
     * Register listeners for sensors states.
     */
    private fun registerStateListeners() {
        // Returns early without a session; `resetState` is called before any observer is
        // registered.
        val session = arSession ?: return
        session.observation
        resetState()

        // With ARCore available, only the tracking observer is registered. Without it, distance
        // and orientation observers are added as well, all built on the same tracking states.
        val states = arSession?.trackingStates ?: return
        if (!arCoreAvailable) {
            sensorStates.replaceWith(
                SensorStateKey.DISTANCE_STATE,
                DistanceStateObservable(states, this)
            )
            sensorStates.replaceWith(
                SensorStateKey.ORIENTATION_STATE,
                OrientationStateObservable(states, this)
            )
        }
        sensorStates.replaceWith(
            SensorStateKey.TRACKING,
            TrackingStateObservable(states, this)
        )
    }

    /**
     * Stop AR triggered objects and dispose of the sensors states listeners.
     */
    private fun stopArSession() {
        // All three keys are disposed, including the distance and orientation keys that are only
        // filled when ARCore is unavailable.
        arSession?.observation?.stop()
        sensorStates.dispose(SensorStateKey.DISTANCE_STATE)
        sensorStates.dispose(SensorStateKey.ORIENTATION_STATE)
        sensorStates.dispose(SensorStateKey.TRACKING)
    }

    /**
     * The host must implement `BaseActivityInterface`. This fragment is removed from its items
     * here and added back in `onDetach`. The listener registered with `apiClient` is removed in
     * `onDetach` too.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            activityInterface = context as BaseActivityInterface
            activityInterface!!.removeItem(this@ArVisualizationFragment)
        } catch (e: ClassCastException) {
            // Replaces the cast failure with one that names the host activity class.
            throw ClassCastException(
                requireActivity().localClassName + " must implement BaseActivityInterface"
            )
        }

        AppController.apiClient.addListener(this@ArVisualizationFragment)
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Forwards the configuration change to the session so it can handle the new orientation.
        arSession?.observation?.orientationChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once per creation; later decisions in this class use this cached value or re-read
        // the same preference.
        arCoreAvailable =
            AppPreferences.instance.getBoolean(
                context!!,
                "IS_AR_CORE_AVAILABLE"
            )
        mode3d = AppController.apiClient.state.mode3d

        // The watermark is copied out of the assets only when the `display_watermark` resource is
        // true. Its height is the dimension minus 5 pixels, so a 60 px dimension gives 55.
        val watermark =
            if (resources.getBoolean(R.bool.display_watermark)) {
                ResourceHelper.copyAssetToFile(
                    context!!,
                    "watermark.png"
                )
            } else {
                null
            }
        val watermarkConfig = watermark?.let {
            ConfigView.Config2(
                it.absolutePath,
                resources.getDimensionPixelOffset(R.dimen.visualization_watermark_height) - 5
            )
        }

        // With ARCore the moving pointer is used. Otherwise the resource string is upper-cased:
        // "square" maps to the square finder, and anything else, including an unknown value, maps
        // to the clock.
        val viewFinderConfig =
            if (AppPreferences.instance.getBoolean(
                    context!!,
                    "IS_AR_CORE_AVAILABLE"
                )
            ) {
                // ArCore used, use minimalist interface
                ViewFinder.Mode.VIEW_FINDER_MOVING_POINTER
            } else {
                when (getString(R.string.view_finder_representation).uppercase(Locale.getDefault())) {
                    "SQUARE" -> ViewFinder.Mode.VIEW_FINDER_SQUARE
                    "CLOCK" -> ViewFinder.Mode.VIEW_FINDER_CLOCK
                    else -> ViewFinder.Mode.VIEW_FINDER_CLOCK
                }
            }

        val mode: RenderMode = ProjectLoader.renderModeOf(mode3d)

        // Scene flags: 1 except for the second and third render modes, plus screenshot and metrics options.
        var flags = if (mode.ordinal == 1 || mode.ordinal == 2) 0 else 1
        // Worked value: render mode ordinal 0 with screenshots and metrics enabled gives 1 or 0x20
        // or 2 = 0x23.
        if (ModelConfiguration.isScreenshotGenerator) {
            flags = flags or 0x20
        }
        if (ModelConfiguration.isMetricsDisplayEnabled) {
            flags = flags or 2
        }

        // `DataLayerManager.instance` must be non-null here, and its version data layer must be a
        // `VersionData`, or creation throws.
        scene = Assets(
            mode, flags, watermarkConfig,
            ViewFinder.Config(viewFinderConfig),
            (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData)
                .isMultimeubleEnabled,
            AppController.appImplementation.hasFeature(AppImplementation.FeatureFlag.IS_A_SMARTPHONE)
        ).apply {
            hasFloorLayout = resources.getBoolean(R.bool.enable_configurator_floor_layout_generation)
        }

        // The failure result is ignored here; a failed start has already shown the error and left
        // `arSession` null.
        if (mode3d.useCamera()) {
            startArSession()
        }
        // Added whether or not a session was started.
        scene!!.visualization3dListeners.add(Callback(enableCamera))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Looked up in the activity layout, not this fragment's view, so either value may be null
        // if the activity lacks those ids.
        loadingView = requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading)
        loadingText = requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading_text)

        val gles3Supported = isGles3Supported(context!!)
        val config = AndroidApplicationConfiguration().apply {
            // 8 bits per color channel, with an alpha channel only for transparent screenshots.
            r = 8
            g = 8
            b = 8
            a = if (ModelConfiguration.isScreenshotGeneratorTransparent) 8 else 0

            // 24 bits depth when OpenGL ES 3.0 is supported, 16 bits otherwise.
            depth = if (gles3Supported) 24 else 16
            // Two multisampling samples and an 8-bit stencil buffer, whatever the GL version.
            numSamples = 2
            stencil = 8
        }

        // Use OpenGL ES 3.0 when generating screenshots if the device supports it.
        if (ModelConfiguration.isScreenshotGenerator) {
            if (isGles3Supported(context!!)) {
                config.useGL30 = true
            }
        }

        // Creates the libGDX GL surface with `scene` as the application listener. The posted block
        // clears the container background only if the fragment is still resumed when it runs.
        val view = initializeForView(scene, config)
        view.setBackgroundColor(Color.TRANSPARENT)
        view.post {
            if (isResumed) {
                requireActivity()
                    .findViewById<View>(R.id.fragment_visualization_3d).background = null
            }
        }

        return view
    }

    override fun onDestroy() {
        // The session is destroyed before the fragment's own teardown.
        arSession?.observation?.destroy()
        super.onDestroy()
    }

    /**
     * Drops references to the activity-owned loading views once this fragment's view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadingView = null
        loadingText = null
    }

    override fun onDetach() {
        // Needs a successful `onAttach`; this restores the item removed there and undoes the
        // listener registration.
        activityInterface!!.addItem(this@ArVisualizationFragment)
        activityInterface = null
        AppController.apiClient.removeListener(this@ArVisualizationFragment)
        super.onDetach()
    }

    /**
     * The `resumed` flag makes repeated `onPause` calls, such as the one posted from `onResume`,
     * pause the session only once.
     */
    override fun onPause() {
        if (resumed) {
            pauseArSession()
        }
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        resumeArSession()
        // When the dialog manager is ready and ARCore is unavailable, an `onPause` call is queued
        // right after resuming. That call pauses the session and clears `resumed`.
        if (AppController.apiClient.dialogManager.ready) {
            if (!AppPreferences.instance.getBoolean(
                    context!!,
                    "IS_AR_CORE_AVAILABLE"
                )
            ) {
                view!!.post { onPause() }
            }
        }
    }

    /**
     * Listeners are registered before `started` turns true. `onStop` reverses this: `started` is
     * cleared first, then the session is stopped and every subscription is disposed.
     */
    override fun onStart() {
        super.onStart()
        registerStateListeners()
        started = true
    }

    override fun onStop() {
        started = false
        stopArSession()
        sensorStates.disposeAll()
        super.onStop()
    }

    /**
     * Resets the session marker when one exists; otherwise does nothing.
     */
    override fun dismiss() {
        val markr = arSession?.marker
        if (markr != null) {
            markr.reset()
        }
    }

    /**
     * Compares render modes, not raw 3D modes. The same render mode only disables the camera.
     * Entering a camera mode starts a session, switches rendering, and registers and resumes only
     * if the start did not fail. Leaving a camera mode tears the session down first. Every other
     * change just switches rendering, and `mode3d` is updated in every case.
     */
    override fun onStop2() {
        runOnUiThread {
            val newMode3d = AppController.apiClient.state.mode3d
            val currentMode = ProjectLoader.renderModeOf(mode3d)
            val newMode = ProjectLoader.renderModeOf(newMode3d)
            if (newMode != currentMode) {
                if (newMode3d.useCamera() && mode3d.useCamera().not()) {
                    val failed = startArSession()
                    // Rendering is switched even when the session failed to start.
                    startRendering(this, newMode)
                    if (failed.not()) {
                        registerStateListeners()
                        resumeArSession()
                    }
                } else if (mode3d.useCamera()) {
                    // Without `subscribeOn`, the runnable runs synchronously on this UI-thread
                    // callback when subscribed.
                    Completable.fromRunnable(Runnable {
                        pauseArSession()
                        stopArSession()
                        // Continuous rendering is turned back on after the camera session stops.
                        Gdx.graphics.isContinuousRendering = true
                        arSession = null
                        startRendering(this, newMode)
                    }).subscribe()
                } else {
                    startRendering(this, newMode)
                }
            } else {
                disableCamera()
            }
            mode3d = newMode3d
        }
    }

    /**
     * The `NavigationItem` queries below return fixed answers: no key matches, the position is
     * always 0 and setting it has no effect, and the item is navigable but not enabled, not full
     * screen and not in the drawer.
     */
    override fun matches(key: Any): Boolean {
        return false
    }

    override var position: Int
        get() = 0
        set(priority) {
        }

    override fun matchesKey(key: Any): Boolean {
        return false
    }

    override fun handlesBackPress(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isNavigable(): Boolean {
        return true
    }

    override fun isInDrawer(): Boolean {
        return false
    }

    override fun isEnabled(): Boolean {
        return false
    }

    /**
     * The given sections are ignored.
     */
    override fun setFilters(vararg refreshables: AppImplementation.MenuSection) {
    }

    /**
     * Always reported as open.
     */
    override val isOpen: Boolean
        get() = true

    companion object {
        /**
         * Switch the scene of an [ArVisualizationFragment] to a rendering mode.
         *
         * @param mode The new rendering mode.
         */
        fun startRendering(fragment: ArVisualizationFragment, mode: RenderMode) {
            // The command targets the current project. If it fails, it reports through
            // `ErrorHandler` with this fragment, and its previous-mode callback disables the
            // camera. It is queued through `addCommand` rather than run here.
            val command = SwitchModeCommand(CommandFactory.instance.project).apply {
                this.mode = mode
                this.previousMode = Callback(fragment.disableCamera)
                this.onDone = EmptyCallback
                this.onFail = ErrorHandler(fragment)
            }
            CommandFactory.instance.addCommand(command)
        }

        /**
         * Check if the device supports OpenGL ES 3.0
         *
         * @param context Activity context.
         * @return true if the device supports OPENGL ES 3.0 or more recent version.
         */
        fun isGles3Supported(context: Context): Boolean {
            // Returns at the first feature without a name, reading the major GL ES version from
            // the upper 16 bits. For example, 0x00030002 gives 3, so true; 0x00020000 gives 2, so
            // false. A zero version, an empty or null feature list, or no unnamed feature gives
            // false.
            val features = context.packageManager.systemAvailableFeatures
            if (!features.isNullOrEmpty()) {
                for (feature in features) {
                    // The unnamed feature holds the OpenGL ES version.
                    if (feature.name == null) {
                        val version = feature.reqGlEsVersion
                        return version != 0 && ((version and 0xffff.inv()) shr 16) >= 3
                    }
                }
            }
            return false
        }
    }
}
