/*
 * Declares what a platform supplies to the shared controller: feature flags answered by
 * hasFeature, numeric settings by getNumericSetting and effect colors by getColorFor, plus camera,
 * layout, screenshot, error and scheduling hooks. AppController reads these through its instance.
 * For example, the flags behind isCachedJsonEnabled and isStoreModeEnabled, configurationStore in
 * quoteEndpoint, and toolbarType and displayMode, which it reads once through lazy values. The
 * nested enums are the keys these lookups take. isLegacyData, mainThreadScheduler and
 * allowInternalGoSystemSettings have bodies here, so a platform may leave them as they are.
 */
package app.controller2

import app.repository.RepositoryProvider
import app.common.function.Action
import app.crash.report.ReportHandler
import app.targets.loader.DataRequirement
import app.sensor.SensorDataListener
import app.sensor.SensorProvider
import app.ui.editor.EditorScene
import app.tween.TrackballController
import app.ui.flip.FlipStyle
import app.tween.TweenController.DetailLevel
import app.ui.poi.PoiViewConfig
import app.project.capture.ProjectOutputType
import app.configurator2.RetryWithDelay.ErrorStrategy
import app.configurator2.ScreenshotNamer.OverlayContent
import app.configuration.loading.unloading.DialogManager
import app.recap.RecapTypes
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File
import java.math.BigDecimal
import io.reactivex.rxjava3.core.Scheduler
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Defines application specific parameters where the application logic differs between
 * implementations. It also extends ReportHandler to include error reporting.
 */
interface AppImplementation : ReportHandler {
    val retryCount: Int

    val priceConfig: OverlayContent

    val preferences: RepositoryProvider

    /**
     * AppController.updateArFlags copies this into ModelConfiguration.isARAvailable only when that
     * function runs.
     */
    val isArAvailable: Boolean

    /** Whether the device has a camera (the white page camera mode needs one). */
    val isCameraAvailable: Boolean

    /**
     * Whether the loaded data is of the legacy kind: a configuration added to a 3D-room project
     * then reloads as a clean configuration when the current mode shows no room. No data source
     * tells it yet, so it is false.
     */
    fun isLegacyData(): Boolean = false

    val scaleFactor: Float

    val onlineStatus: Boolean

    val isStoreOpen: Boolean

    val maxCount: Int

    val isOnline: Boolean

    val httpClient: CoroutineDispatcher

    val scale: Float

    val apiMode: ApiMode

    /**
     * Chooses the endpoint name in AppController.quoteEndpoint. SPI_PROJECT maps to the name
     * unsupported.
     */
    val configurationStore: RecapTypes.ConfigurationMode

    val mediaCache: DetailLevel

    /**
     * Read once, through AppController's modularToolbar lazy, for modular furniture, so later
     * changes here are not seen there.
     */
    val displayMode: PoiViewConfig

    val markerCenter: Model3D.MarkerCenter

    /**
     * The default mainThreadScheduler returns this, so overriding only this property changes both.
     */
    val timeSource: Scheduler

    val mode3d: Mode3d

    /**
     * Read once, through the defaultToolbar lazy, for configurations without modular furniture.
     */
    val toolbarType: PoiViewConfig

    val axisPositionSide: Model3D.AxisPosition

    val axisPositionFront: Model3D.AxisPosition

    val axisPositionTop: Model3D.AxisPosition

    val overlayState: TrackballController.Quality

    val metricsStore: DataRequirement

    val arState: EditorScene.Quality

    val cameraPosition: Vector3

    val cameraTarget: Vector3

    val fieldOfView: Float

    /**
     * Nullable, unlike visibleBounds below, so callers must handle its absence.
     */
    val boundingBox: FlipStyle?

    val visibleBounds: FlipStyle

    val isReadOnly: Boolean

    val isDebugMode: Boolean

    val position2D: Vector2

    val isTablet: Boolean

    val isSaveEnabled: Boolean

    /**
     * Quote, cached by the controller.
     */
    val quoteCache: ProjectOutputType

    fun getColorFor(type: EffectType): Color

    /**
     * The two save calls differ in how the name is passed: here as a nullable String, in
     * saveScreenshotTo as a File.
     */
    fun saveScreenshot(image: Pixmap, name: String?, path: String, get: Boolean): File

    fun saveScreenshotTo(image: Pixmap, name: File, path: String, get: Boolean): File

    fun wrapError(error: Throwable, showError: Boolean, get: Boolean): Throwable

    /**
     * Takes one of the NumericSetting keys and returns every value as BigDecimal, so callers
     * convert to the numeric type they need.
     */
    fun getNumericSetting(state3d: NumericSetting): BigDecimal

    /**
     * types is a vararg, so one call may ask for several SensorType values and gets back a single
     * SensorProvider.
     */
    fun createEffect(analyticsManager: SensorDataListener, vararg types: SensorDataListener.SensorType): SensorProvider

    fun reportError(error: Throwable, getMaxCount: Boolean)

    fun registerCallback(type: DialogManager.DialogType)

    fun flushCache()

    fun applyShade(type: DialogManager.DialogType, action: Action?, showError: Boolean)

    fun setProperty(retry: String, value: Boolean)

    fun hasStringFlag(flag: String): Boolean

    fun buildErrorAction(channel: Throwable, isProduction: Boolean, skipCatalog: Boolean): ErrorStrategy

    /**
     * The single gate for FeatureFlag keys. AppController's isFeatureEnabled and its update
     * functions call it each time rather than caching the answer.
     */
    fun hasFeature(newState: FeatureFlag): Boolean

    fun layoutRects(viewBox: Rectangle, toolBox: Rectangle, screenBox: Rectangle)

    /**
     * AppController.addLogLines passes its lines here unchanged.
     */
    fun setTags(measures: List<String>)

    fun addListeners(vararg sections: MenuSection)

    fun refreshView()

    fun refresh()

    /**
     * Scheduler that results are observed on: the same as timeSource.
     */
    fun mainThreadScheduler(): Scheduler = timeSource

    /** Whether the app checks runtime permissions itself (on in this app). */
    fun allowInternalGoSystemSettings(): Boolean = true

    /**
     * Keys for hasFeature. Within AppController, ENABLE_CACHED_JSON, ENABLE_STORE_MODE,
     * NEEDS_VUFORIA_DATA and the two SCREENSHOT_GENERATOR entries are the ones read.
     */
    enum class FeatureFlag {
        APPLY_EVERYWHERE_SHADE_TOGGLE_DEFAULT_STATE,
        ARE_ACCESSORY_SECTIONS_ENABLED,
        ARE_DATASHEET_WEB_LINKS_ENABLED,
        ARE_PRICES_ENABLED,
        ARE_PROJECTS_ENABLED,
        CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT,
        DISABLE_POI_MOBILITY,
        DISPLAY_ACCESSORIES_IN_RECAP,
        DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP,
        DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN,
        DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN,
        DISPLAY_DIMENSIONS_IN_METERS,
        DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP,
        DISPLAY_RATING_POP_UP_WHEN_ENGAGED,
        DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS,
        DISPLAY_SHADE_FAMILY_IN_CHOOSERS,
        DISPLAY_SHADE_REF_IN_CHOOSERS,
        ENABLE_ADVANCED_SELECTION_EFFECT,
        ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE,
        ENABLE_ALIGNMENT_FROM_BEHIND,
        ENABLE_ANTIALIAS,
        ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
        ENABLE_AUTO_HELP_IN_AR,
        ENABLE_AUTOMATIC_TESTS,
        ENABLE_CAMERA_COLLISION,
        ENABLE_CATALOG_ACCESS_CHOOSER,
        ENABLE_CATALOG_OPENING_HINT,
        /**
         * Also required, together with ModelConfiguration's switch, for
         * isCatalogAccessChooserEnabled.
         */
        ENABLE_CACHED_JSON,
        ENABLE_CONFIGURATOR_ALBUM,
        ENABLE_CONFIGURATOR_BANNER_RECAP,
        ENABLE_CONFIGURATOR_BOTTOM_UI,
        ENABLE_CONFIGURATOR_BOOKMARKS,
        ENABLE_CONFIGURATOR_DATASHEET,
        ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS,
        ENABLE_CONFIGURATOR_FURNITURE_REPLACE,
        ENABLE_CONFIGURATOR_IN_APP_CONFIG,
        ENABLE_CONFIGURATOR_IN_APP_POI,
        ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG,
        ENABLE_CONFIGURATOR_NAVIGATION,
        ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP,
        ENABLE_CONFIGURATOR_VIDEOS,
        ENABLE_DEBUG_DOWNLOAD,
        ENABLE_DIRECT_SEND,
        ENABLE_DIRECT_SEND_WITHOUT_RECAP,
        ENABLE_FLOOR_LAYOUT_GENERATION,
        ENABLE_FURNITURE_ADJUSTMENT,
        ENABLE_INTERNAL_SCREENSHOTS,
        ENABLE_INTRODUCTIVE_VIDEO,
        ENABLE_LAST_FURNITURE_DELETION,
        ENABLE_MAGNETISM,
        ENABLE_METRICS_DISPLAY,
        ENABLE_MULTI_SELECTION,
        ENABLE_POIC_AT_STARTUP,
        ENABLE_POIC_BUTTON,
        ENABLE_PROJECT_SAVING_AUTOMATIC,
        ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT,
        ENABLE_PROJECT_SIMPLIFIED_CREATION,
        ENABLE_SCENE_SCALE,
        ENABLE_SELECTION_GRID,
        ENABLE_SHADE_CHANGE_ON_MULTISELECTION,
        ENABLE_SHADE_SPRINGBOARD,
        /**
         * Answers AppController.isStoreModeEnabled directly.
         */
        ENABLE_STORE_MODE,
        ENABLE_SYSTEMATIC_UPDATE_SUGGESTION,
        ENABLE_THEME_BUTTON,
        ENABLE_THEME_SEARCH,
        ENTER_CONFIG_WITH_LONG_PRESS,
        HIDE_EMPTY_CATEGORIES,
        HIDE_PARTS_TARGETS,
        HIDE_PRICE_DETAILS,
        IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE,
        IS_A_SMARTPHONE,
        IS_CART_ENABLED,
        IS_I3DB_ENABLED,
        LINK_SHADE_PRICE_TO_FURNITURE_OPTION,
        NEEDS_3D_TUTORIAL,
        /**
         * updateArFlags copies this into the matching ModelConfiguration flag.
         */
        NEEDS_VUFORIA_DATA,
        /**
         * When on, updateScreenshotFlags also loads the two empty model texts.
         */
        SCREENSHOT_GENERATOR_ENABLED,
        /**
         * updateScreenshotFlags copies this whether or not the generator flag is on.
         */
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
        SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT
    }

    /**
     * Named numeric settings, read through getNumericSetting.
     */
    enum class NumericSetting {
        CAMERA_FLOOR_HEIGHT,
        CAMERA_FOV_FACTOR,
        CAMERA_INITIAL_POSITION_FACTOR,
        CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL,
        CAMERA_INITIAL_VIEW_ANGLE_VERTICAL,
        CONFIGURATOR_SELECTION_MAIN_EFFECT_SCALE,
        CONFIGURATOR_SELECTION_SECONDARY_EFFECT_SCALE,
        CONFIGURATOR_TOOLBOX_ANIM_DURATION,
        DAYS_BEFORE_OUTDATED_CACHE,
        DAYS_BEFORE_REFRESH_SUGGESTION,
        DEMO_ROTATION_DELAY,
        DEMO_ROTATION_TIME_1_TURN,
        RALRALIX_SIZE_HEIGHT,
        RALRALIX_SIZE_WIDTH,
        RALRALIX_VIEW_ANGLE_HORIZONTAL,
        RALRALIX_VIEW_ANGLE_VERTICAL,
        RALRALIX_FOV_FACTOR
    }

    /**
     * Types of effect.
     */
    enum class EffectType {
        SELECTION_MAIN,
        SELECTION_SECONDARY,
        POIC_ADD_BACK,
        POIC_ADD_FRONT,
        POIC_SHADE_BACK,
        POIC_SHADE_FRONT,
        POIC_CONFIG_BACK,
        POIC_CONFIG_FRONT,
        POIC_SELECT_BACK,
        POIC_SELECT_FRONT,
        POINT_CLOUD
    }

    /**
     * Taken by addListeners as a vararg, so several sections can be passed in one call.
     */
    enum class MenuSection {
        BOOKMARKS,
        CART,
        CATEGORY_CHILDREN,
        PART_CHOOSER_SELECTION,
        PRICE_CONFIGURABLE,
        PROJECTS,
        SETTINGS
    }
}
