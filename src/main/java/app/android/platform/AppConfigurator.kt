/*
 * Supplies the app's platform settings by reading Android resource values, stored preferences and
 * network state each time a property is read, without caching anything. Resource-backed options
 * resolve a value's resource id through TypedValue and match it against known ids: some unknown
 * ids fall back to a default, others throw. Download failures take two steps: wrapError turns HTTP
 * or coded failures into the app's exception types by status code, and buildErrorAction maps
 * exception types to a retry strategy. Several getters need the shared static currentActivity.
 * While it is null they return false or do nothing.
 */
package app.android.platform

import android.content.pm.PackageManager
import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.controller2.AppImplementation
import app.errors.CauseOnlyException
import app.errors.CodedException
import app.errors.ExactException
import app.errors.SimpleException
import app.errors.TypedException
import app.errors.WrappedException
import app.configuration.loading.unloading.DialogManager
import app.configurator2.RetryWithDelay
import app.configurator2.ScreenshotNamer
import app.model.ModelProvider
import app.common.function.Action
import app.project.capture.ProjectOutputType
import app.recap.RecapTypes
import app.targets.loader.DataRequirement
import app.ui.editor.EditorScene
import app.ui.flip.FlipStyle
import app.ui.poi.PoiViewConfig
import app.tween.TrackballController
import app.tween.TweenController
import app.sensor.SensorDataListener
import app.sensor.SensorProvider
import app.preferences.AppPreferences
import app.device.PermissionHelper
import app.device.StoreLauncher
import app.network.NetworkStatus
import app.screenshot.option.OverlayModeOptions
import app.screenshot.option.ScreenshotDimensionOptions
import app.crash.report.CrashReport
import app.strings.StringProviderHolder
import app.toast.ToastPresenterHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import java.io.File
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import retrofit2.HttpException

/**
 * Platform implementation backed by the app's resources and preferences.
 *
 * Only a few features are supported, the others are not implemented.
 */
open class AppConfigurator(private val appContext: Context) : AppImplementation {

    /**
     * Always true. Inside wrapError, the parameter of the same name shadows this property.
     */
    val enabled: Boolean = true

    /**
     * Read from preferences on every access, so later writes to the stored value show up at once.
     */
    final override val maxCount: Int
        get() = AppPreferences.getInt(
            appContext,
            "CONFIGURATION_MAX_COUNT"
        )

    /**
     * Created once per instance at construction and reused for the instance's lifetime.
     */
    override val preferences = ModelProvider()

    /**
     * True only when the preference-backed list of available modes contains Mode3d.AR.
     */
    final override val isArAvailable: Boolean
        get() = Mode3d.AR in AppPreferences.getAvailableModes(appContext)

    /**
     * FEATURE_CAMERA_ANY is true for a front or back camera, not only a rear one.
     */
    final override val isCameraAvailable: Boolean
        get() = appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    override val quoteCache: ProjectOutputType
        get() = ProjectOutputType.MAIL

    override fun showError(error: CrashReport.ErrorReport) {
    }

    override fun getColorFor(preference: AppImplementation.EffectType): Color {
        TODO("not implemented")
    }

    override fun createEffect(
        input: SensorDataListener,
        vararg sensorTypes: SensorDataListener.SensorType
    ) : SensorProvider {
        TODO("not implemented")
    }

    override fun saveScreenshot(pixmap: Pixmap, folder: String?, fileName: String, saveIt: Boolean): File {
        TODO("not implemented")
    }

    /**
     * Gives the same live connectivity check as isOnline.
     */
    override val onlineStatus: Boolean
        get() = NetworkStatus.isOnline(appContext)

    override val isOnline: Boolean
        get() = NetworkStatus.isOnline(appContext)

    override val isStoreOpen: Boolean
        get() {
            TODO("not implemented")
        }

    /**
     * Reads the configured camera animation option from resources on each access.
     */
    final override val mediaCache: TweenController.DetailLevel
        get() {
            val cameraModeOption = TypedValue()
            // With resolveRefs set to true, resourceId holds the id of the option the value points
            // to, and the when below matches on that id.
            appContext.resources.getValue(
                R.id.inn_configurator_camera_animation_mode_value,
                cameraModeOption,
                true
            )
            return when (cameraModeOption.resourceId) {
                R.id.inn_configurator_camera_animation_mode_none ->
                    TweenController.DetailLevel.NONE
                R.id.inn_configurator_camera_animation_mode_moderate ->
                    TweenController.DetailLevel.MODERATE
                R.id.inn_configurator_camera_animation_mode_full ->
                    TweenController.DetailLevel.FULL
                else -> {
                    // Any option id not listed falls back to FULL, so this getter never throws on
                    // an unknown option.
                    TweenController.DetailLevel.FULL
                }
            }
        }

    /**
     * Hands callers the main-thread dispatcher, so work dispatched through it runs on the UI
     * thread.
     */
    final override val httpClient: CoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * Looked up again on each read. RxJava's Android main-thread scheduler.
     */
    final override val timeSource: Scheduler
        get() {
            return AndroidSchedulers.mainThread()
        }

    override val mode3d: Mode3d
        get() {
            TODO("not implemented")
        }

    override val toolbarType: PoiViewConfig
        get() {
            TODO("not implemented")
        }

    /**
     * Another float preference, read fresh on every access.
     */
    final override val fieldOfView: Float
        get() = AppPreferences.getFloat(
            appContext, "LUMINOSITY_VALUE"
        )

    /**
     * The three resources give the x, y and z components, in that order.
     */
    final override val cameraPosition: Vector3
        get() {
            val first = TypedValue()
            appContext.resources.getValue(R.fraction.inn_light_direction_1, first, true)
            val second = TypedValue()
            appContext.resources.getValue(R.fraction.inn_light_direction_2, second, true)
            val third = TypedValue()
            appContext.resources.getValue(R.fraction.inn_light_direction_3, third, true)
            return Vector3(
                first.float,
                second.float,
                third.float
            )
        }

    /**
     * Built like cameraPosition, from three separate resources for x, y and z.
     */
    final override val cameraTarget: Vector3
        get() {
            val first = TypedValue()
            appContext.resources.getValue(R.fraction.inn_furniture_offset_1, first, true)
            val second = TypedValue()
            appContext.resources.getValue(R.fraction.inn_furniture_offset_2, second, true)
            val third = TypedValue()
            appContext.resources.getValue(R.fraction.inn_furniture_offset_3, third, true)
            return Vector3(
                first.float,
                second.float,
                third.float
            )
        }

    final override val position2D: Vector2
        get() {
            val height = TypedValue()
            appContext.resources.getValue(R.fraction.inn_whitepage_size_height, height, true)
            val width = TypedValue()
            appContext.resources.getValue(R.fraction.inn_whitepage_size_width, width, true)
            // Height goes in the first component and width in the second, so x is the height.
            return Vector2(
                height.float,
                width.float
            )
        }

    /**
     * The z position option decides the front axis; getAxisPosition does the mapping.
     */
    final override val axisPositionFront: Model3D.AxisPosition
        get() {
            return getAxisPosition(R.id.inn_furniture_position_z_value)
        }

    override val configurationStore: RecapTypes.ConfigurationMode
        get() {
            TODO("not implemented")
        }

    /**
     * Loaded from the stored screenshot dimension option on every read. It can be null.
     */
    override val boundingBox: FlipStyle?
        get() {
            return ScreenshotDimensionOptions.load(appContext).value
        }

    override val displayMode: PoiViewConfig
        get() {
            TODO("not implemented")
        }

    final override val markerCenter: Model3D.MarkerCenter
        get() {
            val option = TypedValue()
            appContext.resources.getValue(R.id.inn_marker_position_value, option, true)
            // Each of the nine compass and center ids maps to one MarkerCenter. Any other resolved
            // id throws IllegalArgumentException, not a default.
            return when (option.resourceId) {
                R.id.inn_marker_position_center -> Model3D.MarkerCenter.CENTER
                R.id.inn_marker_position_n -> Model3D.MarkerCenter.NORTH
                R.id.inn_marker_position_ne -> Model3D.MarkerCenter.NORHT_EAST
                R.id.inn_marker_position_e -> Model3D.MarkerCenter.EAST
                R.id.inn_marker_position_se -> Model3D.MarkerCenter.SOUTH_EAST
                R.id.inn_marker_position_s -> Model3D.MarkerCenter.SOUTH
                R.id.inn_marker_position_sw -> Model3D.MarkerCenter.SOUTH_WEST
                R.id.inn_marker_position_w -> Model3D.MarkerCenter.WEST
                R.id.inn_marker_position_nw -> Model3D.MarkerCenter.NORTH_WEST
                else -> throw IllegalArgumentException("Could not find marcker center for ${option.resourceId}")
            }
        }

    override val metricsStore: DataRequirement
        get() {
            TODO("not implemented")
        }

    /**
     * Opens the store page only while an activity is registered. With currentActivity null, the
     * call does nothing.
     */
    override fun flushCache() {
        val activity = currentActivity
        if (activity != null) {
            StoreLauncher.openPlayStore(activity)
        }
    }

    override fun addListeners(vararg refreshables: AppImplementation.MenuSection) {
        TODO("not implemented")
    }

    override fun layoutRects(
        noSpecificUI: Rectangle,
        poicOpened: Rectangle,
        poiiOpened: Rectangle
    ) {
        TODO("not implemented")
    }

    /**
     * Chooses how a failed download is handled: known non-recoverable errors are skipped,
     * the others are retried while the device is online.
     */
    final override fun buildErrorAction(
        error: Throwable,
        force: Boolean,
        shouldThrow: Boolean
    ): RetryWithDelay.ErrorStrategy {
        // Two strategies are worked out first: attemptBehaviour for errors that settle at once,
        // and finalBehaviour for the CauseOnlyException and server-error path. The when below then
        // picks between them by error type.
        val attemptBehaviour: RetryWithDelay.ErrorStrategy
        val finalBehaviour: RetryWithDelay.ErrorStrategy
        // Example with force true, shouldThrow false and debug downloads off: attempt is
        // LOG_AND_CONTINUE and final is RETRY, so a 404 is logged and skipped while a 500 is
        // retried.
        if (force) {
            attemptBehaviour =
                if (ModelConfiguration.isDebugDownloadEnabled)
                    RetryWithDelay.ErrorStrategy.DEBUG_LOG_AND_CONTINUE
                else
                    RetryWithDelay.ErrorStrategy.LOG_AND_CONTINUE
            // When shouldThrow is true, the final strategy is the same log-and-continue variant as
            // the attempt strategy.
            finalBehaviour =
                if (shouldThrow)
                    if (ModelConfiguration.isDebugDownloadEnabled)
                        RetryWithDelay.ErrorStrategy.DEBUG_LOG_AND_CONTINUE
                    else
                        RetryWithDelay.ErrorStrategy.LOG_AND_CONTINUE
                else
                    RetryWithDelay.ErrorStrategy.RETRY
        } else {
            // Without force, both strategies are ERROR, so every listed exception type and the
            // 404/500 codes end the operation.
            attemptBehaviour = RetryWithDelay.ErrorStrategy.ERROR
            finalBehaviour = attemptBehaviour
        }

        // Order matters because when takes the first matching branch. Exceptions that match no
        // named type end up in the else branch, which looks only at network state.
        return when (error) {
            is BadVersionException,
            is SimpleException,
            is WrappedException,
            is ExactException,
            is TypedException,
            is SQLiteConstraintException -> attemptBehaviour
            is CauseOnlyException -> finalBehaviour
            is CodedException -> when (error.code) {
                // A 404 takes the attempt strategy, the same as the non-recoverable types above.
                404 -> attemptBehaviour
                500 -> {
                    Log.e("CacheService", "Server error", error)
                    finalBehaviour
                }
                else -> {
                    // Other HTTP codes are retried only while the device is online and become
                    // ERROR offline. Connectivity is checked at the moment of the failure.
                    if (NetworkStatus.isOnline(appContext))
                        RetryWithDelay.ErrorStrategy.RETRY
                    else
                        RetryWithDelay.ErrorStrategy.ERROR
                }
            }
            else -> {
                if (NetworkStatus.isOnline(appContext))
                    RetryWithDelay.ErrorStrategy.RETRY
                else
                    RetryWithDelay.ErrorStrategy.ERROR
            }
        }
    }

    /**
     * Float preference read fresh on every access.
     */
    final override val scale: Float
        get() = AppPreferences.getFloat(
            appContext, "SATURATION_VALUE"
        )

    /**
     * With shouldLog false the error is dropped silently. Nothing else is done either way.
     */
    override fun reportError(error: Throwable, shouldLog: Boolean) {
        if (shouldLog) {
            Log.e("CorvantaError", error.localizedMessage, error)
        }
    }

    /**
     * Every call throws IllegalStateException, so callers must not call refresh on this class.
     */
    override fun refresh() {
        throw IllegalStateException(
            "Cannot load something in the Corvanta configurator without starting it first"
        )
    }

    override fun setProperty(message: String, flag: Boolean) {
        TODO("not implemented")
    }

    override fun refreshView() {
        // Do nothing
    }

    /**
     * Pulls a status code from HttpException or CodedException. Any other error gets code 0, which
     * falls through to the else branch unchanged.
     */
    final override fun wrapError(error: Throwable, enabled: Boolean, retry: Boolean): Throwable {
        val isHttpError = error is HttpException
        val code = when {
            isHttpError -> (error as HttpException).code()
            error is CodedException -> error.code
            else -> 0
        }

        return when (code) {
            // A 403 is always logged and wrapped in WrappedException, which buildErrorAction
            // treats as non-recoverable.
            403 -> {
                Log.e("CacheService", "Failed to download file", error)
                WrappedException(error)
            }
            404 -> {
                // A raw HttpException 404 becomes CodedException(404). An error that is already a
                // CodedException is logged and returned as it is.
                val exception = if (isHttpError) {
                    CodedException(404, error)
                } else {
                    error
                }
                Log.e("CacheService", "Failed to download file", exception)
                exception
            }
            500 -> {
                // Example: an HttpException 500 with enabled true becomes CodedException(500,
                // error). With enabled false the raw error is kept and then wrapped below.
                val exception = if (isHttpError && enabled) {
                    CodedException(
                        500,
                        error
                    )
                } else {
                    error
                }
                Log.e("CacheService", "Server error", exception)
                // When enabled is false, the 500 is wrapped in CauseOnlyException, which
                // buildErrorAction maps to finalBehaviour.
                if (!enabled) {
                    CauseOnlyException(
                        exception
                    )
                } else {
                    exception
                }
            }
            else -> {
                // Codes other than 403, 404 and 500, including 0, pass through untouched.
                error
            }
        }
    }

    override fun hasStringFlag(url: String): Boolean {
        TODO("not implemented")
    }

    override fun applyShade(dialogType: DialogManager.DialogType, action: Action?, flag: Boolean) {
        TODO("not implemented")
    }

    override fun setTags(linesToLog: List<String>) {
        // noop
    }

    override fun getNumericSetting(preference: AppImplementation.NumericSetting): BigDecimal {
        TODO("not implemented")
    }

    /**
     * Outside screenshot-generator mode this is always true. Inside it, the result is the outcome
     * of the write-permission request, or false when no activity is registered.
     */
    final override val isReadOnly: Boolean
        get() {
            return if (ModelConfiguration.isScreenshotGenerator) {
                val activity = currentActivity
                if (activity != null) {
                    PermissionHelper.requestWriteScreenshotPermission(
                        activity, ScreenshotWriteToast(activity)
                    )
                } else {
                    false
                }
            } else {
                true
            }
        }

    override fun saveScreenshotTo(pixmap: Pixmap, folder: File, fileName: String, saveIt: Boolean): File {
        TODO("not implemented")
    }

    override fun registerCallback(dialogType: DialogManager.DialogType) {
        TODO("not implemented")
    }

    override fun hasFeature(preference: AppImplementation.FeatureFlag): Boolean {
        TODO("not implemented")
    }

    final override val axisPositionSide: Model3D.AxisPosition
        get() {
            return getAxisPosition(R.id.inn_furniture_position_x_value)
        }

    /**
     * The stored integer selects a quality level. Values of 3 or more are clamped to HIGH, and 0
     * to 2 index the enum constants in declaration order, so 1 gives the second constant.
     */
    final override val arState: EditorScene.Quality
        get() {
            val selectedQuality = AppPreferences.getInt(
                appContext, "RENDERER_QUALITY"
            )
            return if (selectedQuality >= 3)
                EditorScene.Quality.HIGH
            else
                EditorScene.Quality.values()[selectedQuality]
        }

    final override val scaleFactor: Float
        get() = AppPreferences.getFloat(
            appContext, "CONTRAST_VALUE"
        )

    final override val axisPositionTop: Model3D.AxisPosition
        get() {
            return getAxisPosition(R.id.inn_furniture_position_y_value)
        }

    /**
     * Like arState, but values of 3 or more clamp to MEDIUM, not the highest level.
     */
    final override val overlayState: TrackballController.Quality
        get() {
            val selectedSensitivity = AppPreferences.getInt(
                appContext, "RENDERER_CAMERA_SENSIBILITY"
            )
            return if (selectedSensitivity >= 3)
                TrackballController.Quality.MEDIUM
            else
                TrackballController.Quality.values()[selectedSensitivity]
        }

    /**
     * The non-null assertion throws NullPointerException if the stored overlay option loads as
     * null.
     */
    override val priceConfig: ScreenshotNamer.OverlayContent
        get() = OverlayModeOptions.load(appContext).value!!

    override val apiMode: ApiMode
        get() = ApiMode.TALREREL

    /**
     * The dimension mode's resolved resource id picks the FlipStyle through configForResId on each
     * read.
     */
    override val visibleBounds: FlipStyle
        get() {
            val dimensionMode = TypedValue()
            appContext.resources.getValue(R.id.inn_dimension_mode, dimensionMode, true)
            return ScreenshotDimensionOptions.configForResId(dimensionMode.resourceId)
        }

    /**
     * Resolves the axis position configured in the given resource value.
     */
    fun getAxisPosition(@IdRes originOption: Int): Model3D.AxisPosition {
        // Shared by the three axis getters. Each passes the resource holding the option for its
        // own axis (z, x or y).
        val positionOption = TypedValue()
        appContext.resources.getValue(
            originOption, positionOption, true
        )
        // Only the back, center and front option ids are accepted. Anything else throws
        // IllegalArgumentException.
        return when (positionOption.resourceId) {
            R.id.inn_furniture_position_back -> Model3D.AxisPosition.BACK
            R.id.inn_furniture_position_center -> Model3D.AxisPosition.CENTER
            R.id.inn_furniture_position_front -> Model3D.AxisPosition.FRONT
            else -> throw IllegalArgumentException("Could not find marcker center for ${positionOption.resourceId}")
        }
    }

    // 4dp converted to pixels
    final override val retryCount: Int
        get() = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, appContext.resources.displayMetrics
        ).toInt()

    /**
     * Requests the camera permission on the registered activity and returns the request's result,
     * or false without an activity. The callback shows a confirmation message.
     */
    final override val isDebugMode: Boolean
        get() {
            return currentActivity?.let {
                PermissionHelper.requestCameraPermission(it) {
                    // A registered string provider is asked first. If it yields null, the text
                    // comes straight from the activity's resources.
                    val text = StringProviderHolder.provider?.resolve(it, R.string.permission_granted_camera_photo)
                        ?: it.getString(R.string.permission_granted_camera_photo)
                    // Falls back to a long platform Toast when the presenter call yields null, as
                    // when no presenter is registered.
                    ToastPresenterHolder.presenter?.show(it, text, false) ?: Toast.makeText(
                        it, text, Toast.LENGTH_LONG
                    ).show()

                }
            } ?: false
        }

    /**
     * Requests the project write permission through the registered activity. With currentActivity
     * null, it returns false without asking.
     */
    final override val isTablet: Boolean
        get() {
            return currentActivity?.let {
                PermissionHelper.requestWriteProjectPermission(
                    it, ProjectWriteToast(it)
                )
            } ?: false
        }

    /**
     * Works like isDebugMode, but for the file write permission, with its own confirmation text.
     */
    final override val isSaveEnabled: Boolean
        get() {
            return currentActivity?.let {
                PermissionHelper.requestWriteFilePermission(it) {
                    val text = StringProviderHolder.provider?.resolve(it, R.string.permission_granted_write_file_report)
                        ?: it.getString(R.string.permission_granted_write_file_report)
                    ToastPresenterHolder.presenter?.show(it, text, false) ?: Toast.makeText(
                        it, text, Toast.LENGTH_LONG
                    ).show()
                }
            } ?: false
        }

    /**
     * The holder is static, so one activity reference is shared by every instance. Each permission
     * getter reads it at access time.
     */
    companion object {
        /**
         * Holding an activity in a static field triggers the StaticFieldLeak lint check, which
         * this annotation suppresses.
         */
        @SuppressLint("StaticFieldLeak")
        var currentActivity: AppCompatActivity? = null
    }
}
