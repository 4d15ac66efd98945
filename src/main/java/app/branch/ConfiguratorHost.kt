/*
 * Bridges the Android app and the configurator core by answering its questions and carrying out
 * its UI requests. Flavor-dependent settings are read from resources: id values resolved to enum
 * constants, booleans, integers, fractions and colors, with some taken from stored preferences
 * instead. UI requests (toasts, dialogs, errors, screen refreshes, sensors, URLs, launching the
 * visualization) are relayed to the current Activity, the BaseActivity listener or the
 * ProjectRecapPresenter held in controller. The companion hands out the shared instance built from
 * a Context. setActivity must run before anything that needs an activity, and clearActivity drops
 * that activity again; many methods silently do nothing while activity, listener or controller is
 * null.
 */
package app.branch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.widget.CheckBox
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.FractionRes
import androidx.annotation.IdRes
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.VisualizationActivityLandscape
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.android.platform.AppConfigurator
import app.cart.controller.DismissDialogAction
import app.cart.controller.ProjectRecapPresenter
import app.cart.controller.ShowDialogAction
import app.drawer.BaseActivity
import app.drawer.VisualizationActivityBase
import app.ar.visualization.FadeSwapRunnable
import app.catalog.actions.BugReportHelper
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ExternalLinkOpener
import app.catalog.actions.exportPixmap
import app.catalog.actions.ResourceHelper
import app.catalog.actions.VisualizationHelpLoader
import app.configuration.loading.unloading.DialogManager
import app.configurator3.getFlavorString
import app.configurator3.getFlavorString as getResourceString
import app.configurator3.sanitizeFileName
import app.common.CommonUtils
import app.common.function.Action
import app.device.PermissionHelper
import app.crash.report.CrashReport
import app.parameters.AppParameters
import app.preferences.AppPreferences
import app.project.capture.ProjectOutputType
import app.recap.RecapTypes.ConfigurationMode
import app.sensor.SensorDataListener
import app.sensor.SensorProvider
import app.sensor.SensorProviderImpl
import app.controller2.AppImplementation.FeatureFlag as BooleanSetting
import app.controller2.AppImplementation.EffectType
import app.controller2.AppImplementation.MenuSection
import app.controller2.AppImplementation.NumericSetting
import app.targets.loader.DataRequirement
import app.ui.poi.PoiViewConfig
import app.ui.poi.PoiViewConfig.PoiDisplayMode
import app.ui.poi.PoiViewConfig.ToolbarLayout
import app.util.SynchronizedLazy
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances are obtained only through the companion's
 * SynchronizedLazy, which supplies the Context.
 */
internal class ConfiguratorHost private constructor(val context: Context) : AppConfigurator(context) {
    /**
     * Set only when the activity passed to setActivity is a BaseActivity; it receives section
     * refreshes, error displays and the toolbar-hiding request.
     */
    private var listener: BaseActivity? = null
    /**
     * The current Activity, needed for toasts, sensors, opening URLs and launching the
     * visualization; it is null after clearActivity until the next setActivity.
     */
    private var activity: Activity? = null
    /**
     * Held weakly so the previous toast can be cancelled without this long-lived object keeping it
     * alive.
     */
    private var toastRef: WeakReference<Toast?>? = null
    /**
     * Wall-clock time in ms of the last toast shown; starting at 0 lets the first message through
     * the 4000 ms throttle.
     */
    private var lastToastTime: Long = 0

    override val apiMode: ApiMode
        get() {
        // getValue with resolveRefs true follows the flavor's reference, so value.resourceId holds
        // the id the setting points to; every resource-id switch in this class relies on this.
        val value = TypedValue()
        context.resources.getValue(R.id.api_mode_value, value, true)
        // Any api_mode value other than the homebyme id, including an unrecognised one, yields
        // TALREREL.
        return if (value.resourceId == R.id.api_mode_homebyme) ApiMode.HOME_BY_ME else ApiMode.TALREREL
    }

    /**
     * Shows message as a toast on the UI thread, replacing the previous one; it does nothing when
     * no activity is attached.
     */
    override fun setProperty(message: String, isLong: Boolean) {
        if (activity != null) {
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    // Locks on the host instance, not on the Runnable, so concurrent posts see
                    // consistent toastRef and lastToastTime values.
                    synchronized(this@ConfiguratorHost) {
                        val now = System.currentTimeMillis()
                        // Messages are dropped, not queued, inside the window: with a toast shown
                        // at 10000 ms, a call at 13000 gives 3000 < 4000 and is ignored, while one
                        // at 14000 is shown.
                        if (now - lastToastTime < 4000) {
                            return
                        }
                        val oldToast = if (toastRef != null) toastRef!!.get() else null
                        if (oldToast != null) {
                            oldToast.cancel()
                        }
                        toastRef = null
                        // Checked again because clearActivity may have run between posting this
                        // runnable and its execution.
                        if (activity != null) {
                            val toast = Toast.makeText(
                                activity,
                                message,
                                if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                            )
                            toastRef = WeakReference(toast)
                            lastToastTime = now
                            toast.show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Unlike metricsStore and quoteCache, an unrecognised quote style fails with
     * IllegalArgumentException instead of falling back to a default.
     */
    override val configurationStore: ConfigurationMode
        get() {
        val value = TypedValue()
        context.resources.getValue(R.id.quote_style_value, value, true)
        return when (value.resourceId) {
            R.id.quote_style_ecolix_configuration_full -> ConfigurationMode.CONFIGURATION_FULL
            R.id.quote_style_ecolix_configuration_reference -> ConfigurationMode.CONFIGURATION_REFERENCE
            R.id.quote_style_spi -> ConfigurationMode.SPI_PROJECT
            else -> throw IllegalArgumentException("Unsuported quote style value")
        }
    }

    /**
     * Resolved in two steps: the flavor's download mode, with unknown ids treated as ALL, then a
     * public-app rule that maps every mode other than ALL to REQUIRED_WITH_MINIMAL_DATA.
     */
    override val metricsStore: DataRequirement
        get() {
        val value = TypedValue()
        context.resources.getValue(R.id.download_mode, value, true)
        return when (value.resourceId) {
            R.id.download_mode_all -> DataRequirement.ALL
            R.id.download_mode_required_only -> DataRequirement.REQUIRED
            R.id.download_mode_required_with_minimal_data -> DataRequirement.REQUIRED_WITH_MINIMAL_DATA
            R.id.download_mode_required_with_photos -> DataRequirement.REQUIRED_WITH_PHOTOS
            else -> DataRequirement.ALL
        }.run {
            // Example: download_mode_required_with_photos in a public app yields
            // REQUIRED_WITH_MINIMAL_DATA, while ALL stays ALL whether or not the app is public.
            if (getBooleanResource(R.bool.is_public_app)
                && this != DataRequirement.ALL
            ) DataRequirement.REQUIRED_WITH_MINIMAL_DATA
            else this
        }
    }

    /**
     * The modeleur app always gets VIEWER; any other app uses the mode from AppParameters.
     */
    override val mode3d: Mode3d
        get() {
        return if (TalrerelApplication.isModeleurApp(context)) Mode3d.VIEWER else AppParameters.getVisualizationMode(
            context
        )
    }

    /**
     * True exactly while a controller is attached.
     */
    override val isOnline: Boolean
        get() {
        return controller != null
    }

    /**
     * Presenter that receives dialog show and dismiss actions and supplies the activity and
     * overlay state used by isStoreOpen, showError and layoutRects; it is assigned from outside
     * this class.
     */
    var controller: ProjectRecapPresenter? = null

    /**
     * Each line goes to the Crashlytics log only while crash reporting is enabled; otherwise the
     * lines are discarded.
     */
    override fun setTags(linesToLog: List<String>) {
        if (TalrerelApplication.crashReportingEnabled) {
            for (log in linesToLog) {
                FirebaseCrashlytics.getInstance().log(log)
            }
        }
    }

    /**
     * Queues a ShowDialogAction on the controller's orderedEvents, so it is handled in order with
     * the dismissals sent by registerCallback; without a controller nothing is shown.
     */
    override fun applyShade(
        dialogType: DialogManager.DialogType, subaction: Action?, forced: Boolean
    ) {
        if (controller != null) {
            controller!!.orderedEvents.onNext(
                ShowDialogAction(controller!!, dialogType, subaction)
            )
        }
    }

    /**
     * Unrecognised sender styles fall back to MAIL.
     */
    override val quoteCache: ProjectOutputType
        get() {
        val value = TypedValue()
        context.resources.getValue(R.id.sender_style_value, value, true)
        return when (value.resourceId) {
            R.id.sender_style_connector -> ProjectOutputType.CONNECTOR
            R.id.sender_style_furniture_link -> ProjectOutputType.FURNITURE_LINK
            R.id.sender_style_mail -> ProjectOutputType.MAIL
            R.id.sender_style_mail_pdf -> ProjectOutputType.MAIL_WITH_PDF
            R.id.sender_style_print -> ProjectOutputType.PRINT
            R.id.sender_style_quote_form -> ProjectOutputType.QUOTE_FORM
            R.id.sender_style_quote_form_with_pdf -> ProjectOutputType.QUOTE_FORM_WITH_PDF
            R.id.sender_style_spi_form -> ProjectOutputType.SPI_FORM
            R.id.sender_style_webview_js_cart -> ProjectOutputType.WEBVIEW_JS_CART
            R.id.sender_style_webview_js_form -> ProjectOutputType.WEBVIEW_JS_FORM
            R.id.sender_style_webview_js_form_with_photo -> ProjectOutputType.WEBVIEW_JS_FORM_WITH_PHOTO
            R.id.sender_style_webview_url_parameters_form -> ProjectOutputType.WEBVIEW_URL_PARAMETERS_FORM
            else -> ProjectOutputType.MAIL
        }
    }

    /**
     * Uses the modular pair of display resources; toolbarType builds the same kind of config from
     * the non-modular pair.
     */
    override val displayMode: PoiViewConfig
        get() {
        return createDisplayConfiguration(
            R.id.configuration_display_modular_value,
            R.id.configuration_toolbar_display_modular_value
        )
    }

    /**
     * Creates a [PoiViewConfig] based on a given configuration associated with
     * display flavor resource ids (resource id belonging to the group of flag, id `R.id
     * .configuration_display*`).
     */
    fun createDisplayConfiguration(
        @IdRes configurationDisplayResourceId: Int,
        @IdRes configurationToolbarDisplayResourceId: Int
    ): PoiViewConfig {
        val displayValue = TypedValue()
        context.resources.getValue(configurationDisplayResourceId, displayValue, true)
        // Both lookups throw IllegalArgumentException on an unrecognised id, so a flavor must
        // define both values.
        val configurationDisplay: PoiDisplayMode = when (displayValue.resourceId) {
            R.id.configuration_display_add_and_shade_poi -> PoiDisplayMode.ADD_AND_SHADE_POI
            R.id.configuration_display_add_poi -> PoiDisplayMode.ONLY_ADD_POI
            R.id.configuration_display_full_poi -> PoiDisplayMode.ALL_POI
            R.id.configuration_display_no_poi -> PoiDisplayMode.NO_UI
            else -> throw IllegalArgumentException("Unsupported configuration display !")
        }
        val toolbarValue = TypedValue()
        context.resources.getValue(configurationToolbarDisplayResourceId, toolbarValue, true)
        val configurationToolbarDisplay: ToolbarLayout = when (toolbarValue.resourceId) {
            R.id.configuration_toolbar_display_circle_arc -> ToolbarLayout.CIRCLE_ARC
            R.id.configuration_toolbar_display_horizontal -> ToolbarLayout.HORIZONTAL
            R.id.configuration_toolbar_display_none -> ToolbarLayout.NO_TOOLBAR
            R.id.configuration_toolbar_display_only_delete -> ToolbarLayout.ONLY_DELETE
            R.id.configuration_toolbar_display_vertical -> ToolbarLayout.VERTICAL
            else -> throw IllegalArgumentException("Unsupported toolbar display !")
        }
        return PoiViewConfig(configurationDisplay, configurationToolbarDisplay)
    }

    /**
     * Returns true when there is no controller, no checkbox, or the checkbox is checked. Otherwise
     * it posts a FadeSwapRunnable on the overlay container and returns false. It throws
     * IllegalStateException if a controller is attached but not ready.
     */
    override val isStoreOpen: Boolean
        get() {
        return controller?.run {
            if (!isReady()) {
                throw IllegalStateException("The controller is not ready")
            }
            val views = overlayState.views
            val checkBox: CheckBox = views.checkBox ?: return@run true
            if (checkBox.isChecked) return@run true
            views.container!!.post(FadeSwapRunnable(overlayState))
            false
        } ?: true
    }

    /**
     * Converts through the float's decimal text so that, for example, 0.1f becomes
     * BigDecimal("0.1") rather than the long binary expansion BigDecimal(Double) would produce.
     */
    fun fractionResource(@FractionRes resId: Int): BigDecimal {
        val value = TypedValue()
        context.resources.getValue(resId, value, true)
        return BigDecimal(value.float.toString())
    }

    /**
     * Forwards the sections to the listener's setFilters; nothing happens when no BaseActivity is
     * attached.
     */
    override fun addListeners(vararg refreshables: MenuSection) {
        if (listener != null) {
            // The screens are refreshed on the UI thread, as setProperty's toasts: part errors
            // arrive from the 3D scene's thread. The listener is read again inside because
            // clearActivity may null it before the runnable executes.
            listener!!.runOnUiThread { listener?.setFilters(*refreshables) }
        }
    }

    fun getBooleanResource(@BoolRes resId: Int): Boolean {
        return context.resources.getBoolean(resId)
    }

    /**
     * Crashlytics recording and logcat output are independent: the first depends on the app-wide
     * crash-reporting switch, the second on verbose.
     */
    override fun reportError(error: Throwable, verbose: Boolean) {
        if (TalrerelApplication.crashReportingEnabled) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        if (verbose) {
            Log.e("TalrerelError", error.localizedMessage, error)
        }
    }

    /**
     * Queues a DismissDialogAction, the counterpart of applyShade, on the same ordered stream;
     * without a controller the call is ignored.
     */
    override fun registerCallback(dialogType: DialogManager.DialogType) {
        if (controller != null) {
            controller!!.orderedEvents.onNext(
                DismissDialogAction(controller!!, dialogType)
            )
        }
    }

    /**
     * Prefers the listener. If there is none, it falls back to the controller's activity, but only
     * when the controller is ready; otherwise the report is not shown.
     */
    override fun showError(error: CrashReport.ErrorReport) {
        if (listener != null) {
            listener!!.showError(error)
            return
        }
        // Copied into a local so the smart cast holds even though the property is mutable.
        val controller = controller
        if (controller != null && controller.isReady()) {
            controller.activity!!.showError(error)
        }
    }

    /**
     * The when covers every NumericSetting, so a new constant must get a branch here. Values come
     * from integer resources, fraction resources or stored preferences.
     */
    override fun getNumericSetting(preference: NumericSetting): BigDecimal {
        return when (preference) {
            NumericSetting.CAMERA_FLOOR_HEIGHT -> intResource(
                R.integer.configurator_camera_floor_height
            )
            NumericSetting.CAMERA_FOV_FACTOR -> intResource(
                R.integer.configurator_camera_fov_factor
            )
            // This preference float goes through BigDecimal(Double), so it carries the float's
            // exact binary value rather than the short decimal text fractionResource produces.
            NumericSetting.CAMERA_INITIAL_POSITION_FACTOR -> BigDecimal(
                AppPreferences.getFloat(
                    context, "CONFIGURATOR_INITIAL_ZOOM"
                ).toDouble()
            )
            NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL -> intResource(
                R.integer.configurator_camera_angle_horizontal
            )
            NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL -> intResource(
                R.integer.configurator_camera_angle_vertical
            )
            NumericSetting.CONFIGURATOR_SELECTION_MAIN_EFFECT_SCALE -> fractionResource(
                R.fraction.inn_configurator_selection_main_effect_scale
            )
            NumericSetting.CONFIGURATOR_SELECTION_SECONDARY_EFFECT_SCALE -> fractionResource(
                R.fraction.inn_configurator_selection_secondary_effect_scale
            )
            // A platform integer resource, so this duration follows the device's long animation
            // time rather than the flavor.
            NumericSetting.CONFIGURATOR_TOOLBOX_ANIM_DURATION -> intResource(
                android.R.integer.config_longAnimTime
            )
            NumericSetting.DAYS_BEFORE_OUTDATED_CACHE -> intResource(
                R.integer.days_before_outdated_cache
            )
            NumericSetting.DAYS_BEFORE_REFRESH_SUGGESTION -> intResource(
                R.integer.days_before_cache_refresh_suggestion
            )
            NumericSetting.DEMO_ROTATION_DELAY -> intResource(
                R.integer.configurator_demo_rotation_delay
            )
            NumericSetting.DEMO_ROTATION_TIME_1_TURN -> intResource(
                R.integer.configurator_demo_time_for_1_turn
            )
            // These five settings are read as integers from preferences, so they can change at
            // runtime without a resource change.
            NumericSetting.RALRALIX_SIZE_HEIGHT -> BigDecimal(
                AppPreferences.getInt(context, "RALRALIX_OUTPUT_HEIGHT")
            )
            NumericSetting.RALRALIX_SIZE_WIDTH -> BigDecimal(
                AppPreferences.getInt(context, "RALRALIX_OUTPUT_WIDTH")
            )
            NumericSetting.RALRALIX_VIEW_ANGLE_HORIZONTAL -> BigDecimal(
                AppPreferences.getInt(context, "RALRALIX_VIEW_ANGLE_HORIZONTAL")
            )
            NumericSetting.RALRALIX_VIEW_ANGLE_VERTICAL -> BigDecimal(
                AppPreferences.getInt(context, "RALRALIX_VIEW_ANGLE_VERTICAL")
            )
            NumericSetting.RALRALIX_FOV_FACTOR -> BigDecimal(
                AppPreferences.getInt(context, "RALRALIX_FOV_FACTOR")
            )
        }
    }

    // Branches follow the declaration order of BooleanSetting
    override fun hasFeature(preference: BooleanSetting): Boolean {
        // Each number is matched to a resource by position, so reordering or inserting
        // BooleanSetting constants silently remaps every feature after that point. The hide_,
        // disable_ and is_tablet resources are negated so that true means the feature is on. Any
        // ordinal above 78 throws.
        return when (preference.ordinal) {
            0 -> getBooleanResource(R.bool.apply_everywhere_shade_toggle_default_state)
            1 -> !getBooleanResource(R.bool.hide_accessory_sections)
            2 -> !getBooleanResource(R.bool.hide_datasheet_web_links)
            3 -> !getBooleanResource(R.bool.hide_prices)
            4 -> !getBooleanResource(R.bool.hide_projects)
            5 -> getBooleanResource(R.bool.close_toolbox_on_configuration_event)
            6 -> getBooleanResource(R.bool.disable_poi_mobility)
            7 -> getBooleanResource(R.bool.display_accessories_in_recap)
            8 -> getBooleanResource(R.bool.display_accessories_before_shades_in_recap)
            9 -> getBooleanResource(R.bool.enable_configurator_fullscreen_catalog)
            10 -> getBooleanResource(R.bool.enable_part_chooser_fullscreen)
            11 -> getBooleanResource(R.bool.inn_display_dimensions_in_meters)
            12 -> getBooleanResource(R.bool.display_non_configurable_shades_in_recap)
            13 -> getBooleanResource(R.bool.display_rating_popup_when_engaged)
            14 -> getBooleanResource(R.bool.display_shade_categories_in_choosers)
            15 -> getBooleanResource(R.bool.display_shade_family_in_choosers)
            16 -> getBooleanResource(R.bool.display_shade_reference_in_choosers)
            17 -> getBooleanResource(R.bool.enable_advanced_selection_effect)
            18 -> getBooleanResource(R.bool.enable_apply_everywhere_shade_toggle)
            19 -> getBooleanResource(R.bool.enable_alignment_from_behind)
            20 -> AppPreferences.getBoolean(context, "ANTIALIAS_ACTIVATION")
            21 -> getBooleanResource(R.bool.configurator_enable_approximative_accessory_matching)
            // True only when the flavor enables auto help in AR and the user has not chosen to
            // never display it.
            22 -> getBooleanResource(R.bool.enable_configurator_auto_help_in_ar)
                    && !AppPreferences.getBoolean(context, "NEVER_DISPLAY_AUTO_HELP_IN_AR")
            23 -> getBooleanResource(R.bool.has_automatic_tests)
            24 -> getBooleanResource(R.bool.enable_camera_collision)
            25 -> getBooleanResource(R.bool.enable_catalog_access_chooser)
            26 -> getBooleanResource(R.bool.enable_configurator_catalog_opening_hint)
            // While an automatic tester is installed its finishing state alone decides. Otherwise,
            // cached JSON or a public app turns the feature on.
            27 -> if (TalrerelApplication.hasAutomaticTester()) {
                TalrerelApplication.automaticTester!!.isFinishing
            } else {
                getBooleanResource(R.bool.use_cached_json) || getBooleanResource(R.bool.is_public_app)
            }
            28 -> getBooleanResource(R.bool.enable_configurator_album)
            29 -> getBooleanResource(R.bool.enable_configurator_top_recap_banner)
            30 -> getBooleanResource(R.bool.configurator_menu_bottom_ui)
            31 -> getBooleanResource(R.bool.configurator_button_bookmarks)
            32 -> getBooleanResource(R.bool.configurator_button_datasheet)
            33 -> getBooleanResource(R.bool.enable_configurator_dimensions_orientation)
            34 -> getBooleanResource(R.bool.configurator_button_furniture_replace)
            35 -> getBooleanResource(R.bool.enable_configurator_in_app_configuration)
            36 -> getBooleanResource(R.bool.enable_configurator_in_app_poi)
            37 -> getBooleanResource(R.bool.enable_configurator_in_app_separated_configuration)
            38 -> getBooleanResource(R.bool.configurator_menu_navigation)
            39 -> getBooleanResource(R.bool.enable_configurator_sentence_price_info)
                    && !getResourceString(context, R.string.sentence_price_info).isBlank()
            40 -> getBooleanResource(R.bool.configurator_button_videos)
            41 -> BugReportHelper.reportEnabled
            42 -> {
                // The direct sender style is read once from the resources, then cached
                var directSenderStyle = DirectSenderPolicy.cachedStyle
                if (directSenderStyle == null) {
                    val value = TypedValue()
                    context.resources.getValue(R.id.direct_sender_style_value, value, true)
                    directSenderStyle = when (value.resourceId) {
                        R.id.direct_sender_style_disabled -> DirectSenderPolicy.DirectSenderStyle.DISABLED
                        R.id.direct_sender_style_enabled -> DirectSenderPolicy.DirectSenderStyle.ENABLED
                        R.id.direct_sender_style_link -> DirectSenderPolicy.DirectSenderStyle.LINK
                        else -> DirectSenderPolicy.DirectSenderStyle.DISABLED
                    }
                }
                // Written back on every call; an unrecognised style id is cached as DISABLED, so
                // later calls skip the resource lookup.
                DirectSenderPolicy.cachedStyle = directSenderStyle
                directSenderStyle != DirectSenderPolicy.DirectSenderStyle.DISABLED
            }
            43 -> getBooleanResource(R.bool.direct_send_whitout_recap)
            44 -> getBooleanResource(R.bool.enable_configurator_floor_layout_generation)
            45 -> getBooleanResource(R.bool.enable_furniture_adjustment)
            // Fixed values: ordinal 46 is always on and ordinal 75 always off, whatever the flavor
            // says.
            46 -> true
            47 -> getBooleanResource(R.bool.video_enabled)
            48 -> getBooleanResource(R.bool.enable_configurator_last_furniture_deletion)
            49 -> getBooleanResource(R.bool.enable_magnetism)
            50 -> getBooleanResource(R.bool.enable_metrics_display)
            51 -> getBooleanResource(R.bool.configurator_button_multiselection)
            52 -> getBooleanResource(R.bool.enable_poic_at_startup)
            53 -> getBooleanResource(R.bool.configurator_button_poic)
            54 -> getBooleanResource(R.bool.enable_automatic_project_saving)
            55 -> getBooleanResource(R.bool.enable_project_saving_prompt_single_product)
            56 -> getBooleanResource(R.bool.enable_project_simplified_creation)
            57 -> getBooleanResource(R.bool.enable_scene_scale)
            58 -> getBooleanResource(R.bool.enable_selection_grid)
            59 -> getBooleanResource(R.bool.enable_shade_change_on_multiselection)
            60 -> getBooleanResource(R.bool.enable_shade_chooser_springboard)
            61 -> AppPreferences.getBoolean(context, "STORE_MODE")
            62 -> getBooleanResource(R.bool.enable_systematic_update_suggestion)
            63 -> getBooleanResource(R.bool.configurator_button_themes)
            64 -> getBooleanResource(R.bool.enable_theme_chooser_search)
            65 -> getBooleanResource(R.bool.enter_config_with_long_press)
            66 -> getBooleanResource(R.bool.hide_empty_categories)
            67 -> getBooleanResource(R.bool.hide_parts_targets)
            68 -> getBooleanResource(R.bool.hide_price_details)
            69 -> getBooleanResource(R.bool.ignore_non_overridable_zone_for_price)
            70 -> !getBooleanResource(R.bool.is_tablet)
            71 -> !getBooleanResource(R.bool.disable_cart)
            72 -> !getBooleanResource(R.bool.disable_i3db)
            73 -> getBooleanResource(R.bool.link_shade_price_to_furniture_option)
            74 -> VisualizationHelpLoader.hasConfiguratorScreen(context)
            75 -> false
            76 -> getBooleanResource(R.bool.use_screenshot_generation)
            // Requires both screenshot generation in the flavor and the transparent-output
            // preference.
            77 -> getBooleanResource(R.bool.use_screenshot_generation)
                    && AppPreferences.getBoolean(context, "RALRALIX_OUTPUT_TRANSPARENT")
            78 -> getBooleanResource(R.bool.sort_recap_accessories_left_to_right)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Writes into root/subfolder[/path]/fileName. Example: path "room1" in screenshot-generator
     * mode gives Pictures/<sanitized subfolder>/room1. The !! turns a null result from
     * exportPixmap into a NullPointerException.
     */
    override fun saveScreenshot(pixmap: Pixmap, path: String?, fileName: String, rotate: Boolean): File {
        // Screenshot-generator builds write to the public Pictures directory; other builds write
        // to the app's cache directory.
        val root = if (ModelConfiguration.isScreenshotGenerator) Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        else context.cacheDir

        // The flavor's subfolder string is sanitized before use as a directory name.
        val subfolder = sanitizeFileName(getFlavorString(context = context, key = R.string.subfolder))
        val imagesFolder = File(root, subfolder)
        val actualFolder = path?.let {
            File(imagesFolder, it)
        } ?: imagesFolder

        return exportPixmap(
            pixmap = pixmap,
            folder = actualFolder,
            fileName = fileName,
            shouldRotate = rotate,
            isTransparent = ModelConfiguration.isScreenshotGeneratorTransparent
        )!!
    }

    /**
     * Maps each effect to a flavor color. The when has no else, so a new EffectType needs a color
     * here.
     */
    override fun getColorFor(preference: EffectType): Color {
        val color = ResourceHelper.getColorCompat(context, when (preference) {
            EffectType.SELECTION_MAIN -> R.color.selection_color_primary
            EffectType.SELECTION_SECONDARY -> R.color.selection_color_secondary
            EffectType.POIC_ADD_BACK -> R.color.poic_add_back_color
            EffectType.POIC_ADD_FRONT -> R.color.poic_add_front_color
            EffectType.POIC_SHADE_BACK -> R.color.poic_shade_back_color
            EffectType.POIC_SHADE_FRONT -> R.color.poic_shade_front_color
            EffectType.POIC_CONFIG_BACK -> R.color.poic_config_back_color
            EffectType.POIC_CONFIG_FRONT -> R.color.poic_config_front_color
            EffectType.POIC_SELECT_BACK -> R.color.poic_select_back_color
            EffectType.POIC_SELECT_FRONT -> R.color.poic_select_front_color
            EffectType.POINT_CLOUD -> R.color.color_control_activated
        })
        // Unpacks the Android ARGB int into libGDX RGBA floats; for example 0x80FF0000 gives r=1,
        // g=0, b=0, a=128/255≈0.502.
        return Color(
            (color shr 16 and 0xFF) / 255.0f,
            (color shr 8 and 0xFF) / 255.0f,
            (color and 0xFF) / 255.0f,
            (color shr 24 and 0xFF) / 255.0f
        )
    }

    /**
     * Sensors are bound to the current activity, so calling this without one throws
     * IllegalStateException.
     */
    override fun createEffect(
        input: SensorDataListener,
        vararg sensorTypes: SensorDataListener.SensorType): SensorProvider {
        if (activity == null) {
            throw IllegalStateException("Could not create sensors : no activity found")
        }
        return SensorProviderImpl(activity!!, input, *sensorTypes)
    }

    /**
     * Fills the three rectangles in place with the part of the Gdx screen (in pixels) left free of
     * UI in each state; nothing is written when no controller is attached. The controller's
     * activity and resources must be non-null here.
     */
    override fun layoutRects(
        noSpecificUI: Rectangle,
        poicOpened: Rectangle,
        poiiOpened: Rectangle
    ) {
        if (controller != null) {
            val activity = controller!!.activity
            val resources = activity!!.resources
            // A bottom menu layout reserves horizontal bands across the full width; otherwise the
            // reserved space is taken from the sides.
            val isHorizontal = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
            val screenSize = Point(Gdx.graphics.width, Gdx.graphics.height)
            // 80 dp converted to pixels and truncated, e.g. 160 at a density of 2.0.
            val leftAnchoredFloatingButtonsWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80f, activity.resources.displayMetrics
            ).toInt().toFloat()
            val rightAnchoredFloatingButtonsWidth = (resources.getDimensionPixelOffset(R.dimen.popup_detail_photo_size) +
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12f, activity.resources.displayMetrics
                ).toInt()).toFloat()
            // The widest of the three chooser column counts decides whether the wider multi-column
            // dimension applies.
            val dorraRenRecyclerColumnCounts = max(resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns), max(resources.getInteger(R.integer.part_chooser_shades_recyclers_columns), resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)))
            // In the bottom layout the chooser's height is the reserved band; the 1.2 factor
            // enlarges the reserved space beyond the dimension itself.
            val dorraRenWidth = resources.getDimensionPixelOffset(
                if (isHorizontal) R.dimen.part_chooser_height else if (dorraRenRecyclerColumnCounts > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
            ) * 1.2f
            // The top bar height, plus the recap banner height when that banner is enabled.
            val margin = resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_height).toFloat(
            ) + if (resources.getBoolean(R.bool.enable_configurator_top_recap_banner)) resources.getDimensionPixelOffset(
                R.dimen.visualization_top_bar_recap_banner_height
            ).toFloat() else 0f
            if (isHorizontal) {
                noSpecificUI.x = 0.0f
                noSpecificUI.width = screenSize.x.toFloat()
                noSpecificUI.y = leftAnchoredFloatingButtonsWidth
                // Clamped at 0 so that on a small screen the free area becomes empty instead of
                // negative.
                noSpecificUI.height = max(0.0f, screenSize.y - margin - leftAnchoredFloatingButtonsWidth)
                poicOpened.x = 0.0f
                poicOpened.width = screenSize.x.toFloat()
                poicOpened.y = dorraRenWidth
                poicOpened.height = max(0.0f, screenSize.y - margin - dorraRenWidth)
                poiiOpened.x = noSpecificUI.x
                poiiOpened.width = noSpecificUI.width
                // Capped at the screen height so the rectangle never starts beyond the screen.
                poiiOpened.y = min(screenSize.y.toFloat(), rightAnchoredFloatingButtonsWidth)
                poiiOpened.height = max(0.0f, screenSize.y - margin - rightAnchoredFloatingButtonsWidth)
            } else {
                // Example: with a 1080x1920 screen, 160 px side bands and a 112 px margin, this
                // yields x=160, width=760, y=0, height=1808.
                noSpecificUI.x = min(screenSize.x.toFloat(), leftAnchoredFloatingButtonsWidth)
                noSpecificUI.width = max(0.0f, screenSize.x - leftAnchoredFloatingButtonsWidth * 2)
                noSpecificUI.y = 0.0f
                noSpecificUI.height = max(0.0f, screenSize.y - margin)
                poicOpened.x = 0.0f
                poicOpened.width = max(0.0f, screenSize.x - dorraRenWidth)
                poicOpened.y = 0.0f
                poicOpened.height = max(0.0f, screenSize.y - margin)
                poiiOpened.x = noSpecificUI.x
                poiiOpened.width = noSpecificUI.width
                poiiOpened.y = min(screenSize.y.toFloat(), rightAnchoredFloatingButtonsWidth)
                poiiOpened.height = max(0.0f, screenSize.y - margin - rightAnchoredFloatingButtonsWidth)
            }
        }
    }

    /**
     * Opens the URL through ExternalLinkOpener and returns its result; false when no activity is
     * attached.
     */
    override fun hasStringFlag(url: String): Boolean {
        return if (activity != null) ExternalLinkOpener.openUrl(activity!!, url) else false
    }

    /**
     * Starts the portrait or landscape visualization activity, chosen by is_tablet. It throws
     * IllegalStateException with the given message when no activity is attached.
     */
    override fun refresh() {
        val currentActivity = checkNotNull(activity) { "No activity currently running, cannot launch the configurator !" }
        // The lambda reads activity again because it may run later, from the permission callback,
        // by which time the activity may have changed or been cleared.
        val launchVisualization: () -> Unit = {
            val context = activity
            if (context != null) {
                val intent = Intent(
                    context,
                    if (context.resources.getBoolean(R.bool.is_tablet)) VisualizationActivityLandscape::class.java else VisualizationActivityPortrait::class.java
                )
                LinkActivity.addInternalOpeningFlags(context, intent)
                context.startActivity(intent)
            }
        }
        // The launch happens right away only when requestCameraPermission returns true; otherwise
        // it is left to the callback handed to it.
        if (PermissionHelper.requestCameraPermission(
                currentActivity, launchVisualization
            )
        ) {
            launchVisualization()
        }
    }

    override val toolbarType: PoiViewConfig
        get() {
        return createDisplayConfiguration(
            R.id.configuration_display_value,
            R.id.configuration_toolbar_display_value
        )
    }

    /**
     * Only a VisualizationActivityBase listener can hide its toolbar; with any other listener, or
     * none, nothing happens.
     */
    override fun refreshView() {
        if (listener is VisualizationActivityBase) {
            (listener as VisualizationActivityBase?)!!.setToolbarVisible(false)
        }
    }

    /**
     * Writes to the caller's folder as given, never transparent, and throws NullPointerException
     * if exportPixmap returns null.
     */
    override fun saveScreenshotTo(pixmap: Pixmap, folder: File, fileName: String, rotate: Boolean): File {
        return exportPixmap(
            pixmap = pixmap,
            folder = folder,
            fileName = fileName,
            shouldRotate = rotate,
            isTransparent = false
        )!!
    }

    /**
     * The Int is widened to Long so BigDecimal.valueOf gives the exact integer.
     */
    fun intResource(@IntegerRes resId: Int): BigDecimal {
        return BigDecimal.valueOf(context.resources.getInteger(resId).toLong())
    }

    /**
     * The lazy holder is built from the constructor reference and a Context. The functions below
     * dereference instance with !!, so it must already exist when they are called.
     */
    companion object : SynchronizedLazy<ConfiguratorHost, Context>(::ConfiguratorHost) {

        /**
         * A non-BaseActivity updates activity but leaves the previous listener in place. The
         * activity is also mirrored into AppConfigurator's static currentActivity.
         */
        fun setActivity(currentActivity: AppCompatActivity) {
            if (currentActivity is BaseActivity) {
                instance!!.listener = currentActivity
            }

            instance!!.activity = currentActivity
            AppConfigurator.currentActivity = currentActivity
        }

        /**
         * Clears this.activity and this.listener if they match the given activity.
         */
        fun clearActivity(activityToClear: Activity) {
            // Fields are cleared only when they still hold the given activity, so a newer activity
            // registered by setActivity survives a late clearActivity from the old one.
            if (CommonUtils.equalsNullSafe(instance!!.listener, activityToClear)) instance!!.listener = null
            if (CommonUtils.equalsNullSafe(instance!!.activity, activityToClear)) {
                instance!!.activity = null
                // Also clean AppConfigurator's static activity reference.
                AppConfigurator.currentActivity = null
            }
        }
    }
}
