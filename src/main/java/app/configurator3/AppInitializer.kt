/*
 * Builds the process-wide initializer whose init block configures the whole app once, on the
 * application context, through the companion's SynchronizedLazy and CreateSdkFunction. The init
 * copies the companion fields into their holders, starts the AppComponents, creates and publishes
 * the AppController, and initializes Model and DatabaseModule. It then copies numeric settings and
 * feature flags from the controller's implementation into the static ModelConfiguration. Next it
 * rewrites the fullscreen and close behaviour of every ToolboxMode, rebuilds DownloadEndpoints
 * with per-endpoint calls and a download order chosen by the API mode, and stops the components.
 * It ends by passing the user id to analytics and installing the metrics listener; the steps keep
 * this order because some later ones read values written by earlier ones.
 */
package app.configurator3

import android.content.Context
import app.android.platform.AndroidComponents
import app.api.calls.DownloadEndpoints
import app.api.calls.EndpointCalls
import app.core.common.data.database.DatabaseModule
import app.configuration.ConfigPointView.ToolboxMode
import app.configuration.ConfiguratorPresenter
import com.talrerel.osmose.core.model.enums.api.ApiMode
import app.controller2.AppComponents
import app.controller2.AppController
import app.controller2.AppImplementation
import app.controller2.MetricsReporter
import app.controller2.SilentErrorHandler
import app.core.Gate
import app.core.GateHolder
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.metrics.MetricsConfig
import app.preferences.AppPreferences
import app.preferences.ParameterProvider
import app.strings.StringProvider
import app.strings.StringProviderHolder
import app.targets.loader.ConfigurationCreatorImpl
import app.toast.ToastPresenter
import app.toast.ToastPresenterHolder
import app.util.SynchronizedLazy
import analytics.furniture.Analytics
import app.datalayer.cached.UserInfosData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode

/**
 * All work runs in init, so constructing an instance rewrites global holders, ModelConfiguration,
 * ToolboxMode and DownloadEndpoints; the private constructor means instances are built inside this
 * class, here by CreateSdkFunction.
 */
class AppInitializer private constructor(context: Context, appInterface: AppComponents) {

    /**
     * The companion fields are read inside init, so gate, stringResolver, stateFactory, apiStore
     * and appInterface must be assigned before the first get call; the nullable ones are copied
     * into their holders as null.
     */
    companion object : SynchronizedLazy<AppInitializer, Context>({ CreateSdkFunction(it) }) {
        // init reads these four fields once, so assigning them after the instance exists does not
        // update GateHolder, StringProviderHolder, AppPreferences or ToastPresenterHolder.
        var gate: Gate? = null
        var stringResolver: StringProvider? = null
        var stateFactory: ParameterProvider? = null
        var apiStore: ToastPresenter? = null

        // Read by CreateSdkFunction only at the moment the instance is built, so a value set
        // afterwards has no effect on it.
        var appInterface: AppComponents? = null

        var isConfigured = false

        // Builds the instance on the application context, falling back to the default Android components.
        internal object CreateSdkFunction : (Context) -> AppInitializer {
            override fun invoke(context: Context): AppInitializer {
                // Shadows the parameter with the application context, so the instance and
                // everything it initializes hold the long-lived context rather than whatever was
                // passed in; the !! throws NullPointerException if it is null.
                val context = context.applicationContext!!

                return AppInitializer(
                        context = context,
                        appInterface = appInterface ?: AndroidComponents(context)
                )
            }
        }
    }

    /**
     * Kotlin's lazy calls SdkDataFactory on the first read of value and keeps that one SdkData for
     * this initializer; by default that first computation is synchronized.
     */
    val lazyHolder = lazy(SdkDataFactory)

    init {
        // These holders are filled before appInterface.start() runs and before the controller
        // exists.
        GateHolder.gate = gate
        StringProviderHolder.provider = stringResolver
        AppPreferences.init(context, stateFactory)
        ToastPresenterHolder.presenter = apiStore

        // Paired with appInterface.stop() at the end of the DownloadEndpoints block, so everything
        // in between runs while the components are started; an exception before then leaves them
        // started.
        appInterface.start()
        val appImplementation = appInterface.implementation
        // AppController.instance is published before the steps below, several of which reach the
        // controller statically through AppController.instance rather than this local value.
        val controller = AppController(appImplementation).also {
            AppController.instance = it
        }

        // Runs before the Model.instance() and Model.controller() calls made later in this init.
        Model.initialize(appInterface.modelApp, appInterface.fileApp, controller)
        DatabaseModule.init(appInterface.viewComponent, controller)
        // Routes Analytics.sink to the session manager; the user-id update at the end of init goes
        // through this same sink.
        Analytics.sink.delegate = appInterface.sessionManager
        // Called only after Model and DatabaseModule have both been given this controller.
        controller.onLanguageChanged()

        ModelConfiguration.cameraDefaultAngleHorizontal =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL
            ).toFloat()
        ModelConfiguration.cameraDefaultAngleVertical =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL
            ).toFloat()
        // The camera angles above are converted with toFloat, while the FOV uses toInt, which
        // drops any fractional part of a floating-point setting, e.g. 1.9 becomes 1.
        ModelConfiguration.cameraFOV =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.CAMERA_FOV_FACTOR
            ).toInt()

        ModelConfiguration.isToolboxClosedOnConfigurationEvent =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT
            )
        ModelConfiguration.isLongPressUsedToConfigure =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENTER_CONFIG_WITH_LONG_PRESS
            )
        // Durations and day counts are stored as Long; toLong likewise truncates a floating-point
        // setting toward zero, e.g. 7.8 becomes 7.
        ModelConfiguration.configuratorToolboxAnimDuration =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.CONFIGURATOR_TOOLBOX_ANIM_DURATION
            ).toLong()
        ModelConfiguration.daysBeforeOutdatedCache =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.DAYS_BEFORE_OUTDATED_CACHE
            ).toLong()
        ModelConfiguration.daysBeforeRefreshSuggestion =
            controller.appImplementation.getNumericSetting(
                AppImplementation.NumericSetting.DAYS_BEFORE_REFRESH_SUGGESTION
            ).toLong()

        ModelConfiguration.isCartEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.IS_CART_ENABLED)
        ModelConfiguration.isI3DBEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.IS_I3DB_ENABLED)
        ModelConfiguration.areAccessoriesDisplayedInRecap =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_ACCESSORIES_IN_RECAP)
        ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP)
        ModelConfiguration.areConfiguratorVideosEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_VIDEOS)
        ModelConfiguration.areDimensionsDisplayedInMeters =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_DIMENSIONS_IN_METERS)
        ModelConfiguration.areNonConfigurableShadesDisplayedInRecap =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP)
        ModelConfiguration.isRatingPopUpWhenEngagedEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_RATING_POP_UP_WHEN_ENGAGED)
        ModelConfiguration.areShadeCategoriesDisplayedInChoosers =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS)
        ModelConfiguration.areShadeFamilyDisplayedInChoosers =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_SHADE_FAMILY_IN_CHOOSERS)
        ModelConfiguration.areShadeReferenceDisplayedInChoosers =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.DISPLAY_SHADE_REF_IN_CHOOSERS)
        ModelConfiguration.isApplyEverywhereShadeToggleEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE)
        // Only a true flag changes the config point controller's autoApplyMode to FORCE_AUTOAPPLY;
        // when the flag is false the mode is left as it was, not reset.
        if (controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.APPLY_EVERYWHERE_SHADE_TOGGLE_DEFAULT_STATE
            )
        ) {
            AppController.apiClient.configPointController().autoApplyMode = AutoApplyMode.FORCE_AUTOAPPLY
        }
        ModelConfiguration.isApproximativeAccessoryMatchingEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING)
        ModelConfiguration.areAutomaticTestsEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_AUTOMATIC_TESTS)
        ModelConfiguration.isCatalogAccessChooserEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CATALOG_ACCESS_CHOOSER)
        ModelConfiguration.isCatalogOpeningHintEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CATALOG_OPENING_HINT)
        ModelConfiguration.isConfiguratorAlbumEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_ALBUM)
        ModelConfiguration.isConfiguratorBannerRecapEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_BANNER_RECAP)
        ModelConfiguration.isConfiguratorBookmarksEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_BOOKMARKS)
        ModelConfiguration.isConfiguratorDatasheetEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_DATASHEET)
        ModelConfiguration.isConfiguratorDimensionsOrientationEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS
            )
        ModelConfiguration.isConfiguratorFurnitureReplaceEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_FURNITURE_REPLACE
            )
        ModelConfiguration.isConfiguratorInAppPoiEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_POI)
        ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG
            )
        // Depends on the assignment just above: the separated-config flag alone turns this on,
        // e.g. separated true and ENABLE_CONFIGURATOR_IN_APP_CONFIG false still gives true, and
        // then hasFeature is not called because || short-circuits.
        ModelConfiguration.isConfiguratorInAppConfigEnabled =
            ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
                    || controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_CONFIG
            )
        ModelConfiguration.isConfiguratorNavigationEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_NAVIGATION)
        ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP
            )
        ModelConfiguration.isDirectSendEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_DIRECT_SEND)
        ModelConfiguration.isDirectSendWithoutRecapEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_DIRECT_SEND_WITHOUT_RECAP)
        ModelConfiguration.isFloorLayoutGenerationEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_FLOOR_LAYOUT_GENERATION)
        ModelConfiguration.areInternalScreenshotsEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_INTERNAL_SCREENSHOTS)
        ModelConfiguration.isIntroductiveVideoEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_INTRODUCTIVE_VIDEO)
        ModelConfiguration.isLastFurnitureDeletionEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_LAST_FURNITURE_DELETION)
        ModelConfiguration.isMultiSelectionEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_MULTI_SELECTION)
        ModelConfiguration.isPOICAtStartupEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_POIC_AT_STARTUP)
        ModelConfiguration.isPOICButtonEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_POIC_BUTTON)
        ModelConfiguration.isProjectSimplifiedCreationEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_PROJECT_SIMPLIFIED_CREATION)
        ModelConfiguration.isShadeChangeOnMultiselectionEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_SHADE_CHANGE_ON_MULTISELECTION)
        ModelConfiguration.isShadeSpringboardEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_SHADE_SPRINGBOARD)
        ModelConfiguration.isSystematicUpdateSuggestionEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION)
        ModelConfiguration.isThemeButtonEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_THEME_BUTTON)
        ModelConfiguration.isThemeSearchEnabled =
            controller.appImplementation.hasFeature(AppImplementation.FeatureFlag.ENABLE_THEME_SEARCH)
        // Unlike its neighbours this is a text value read through Model.instance(), which comes
        // after Model.initialize earlier in init.
        ModelConfiguration.externalAnalyticsOrigin =
            Model.instance().text(Strings.EXTERNAL_ANALYTICS_ORIGIN)
        ModelConfiguration.areAccessorySectionsEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ARE_ACCESSORY_SECTIONS_ENABLED
            )
        ModelConfiguration.areDatasheetWebLinksEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ARE_DATASHEET_WEB_LINKS_ENABLED
            )
        ModelConfiguration.areEmptyCategoriesHidden =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.HIDE_EMPTY_CATEGORIES
            )
        ModelConfiguration.arePartTargetsHidden =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.HIDE_PARTS_TARGETS
            )
        ModelConfiguration.arePriceDetailsHidden =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.HIDE_PRICE_DETAILS
            )
        ModelConfiguration.arePricesEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ARE_PRICES_ENABLED
            )
        ModelConfiguration.areProjectsEnabled =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ARE_PROJECTS_ENABLED
            )
        ModelConfiguration.areNonOverridableZoneIgnoredForPrice =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE
            )
        ModelConfiguration.isASmartphone =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.IS_A_SMARTPHONE
            )
        ModelConfiguration.isShadePriceLinkedToFurnitureOption =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.LINK_SHADE_PRICE_TO_FURNITURE_OPTION
            )
        ModelConfiguration.areRecapAccessoriesSortedLeftToRight =
            controller.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT
            )

        // Called only after all the ModelConfiguration flags above have been assigned.
        AppController.updateArFlags()

        // AppController.instance was assigned at the start of init, so this block runs unless
        // something in between cleared it; it reads the flags through that instance instead of the
        // local controller.
        AppController.instance?.let {
            ModelConfiguration.isProjectSavingAutomaticEnabled = it.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_PROJECT_SAVING_AUTOMATIC
            )
            ModelConfiguration.isProjectSavingPromptSingleProductEnabled =
                it.appImplementation.hasFeature(
                    AppImplementation.FeatureFlag.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT
                )
        }

        AppController.updateFurnitureReferenceVisibility()

        AppController.instance?.let {
            ModelConfiguration.isDebugDownloadEnabled = it.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_DEBUG_DOWNLOAD
            )
            ModelConfiguration.isMetricsDisplayEnabled = it.appImplementation.hasFeature(
                AppImplementation.FeatureFlag.ENABLE_METRICS_DISPLAY
            )
            // MetricsConfig.enabled mirrors the display flag; the metrics listener itself is
            // installed only at the very end of init.
            MetricsConfig.enabled = ModelConfiguration.isMetricsDisplayEnabled
        }

        AppController.updateScreenshotFlags()

        // Read once before the loop, after isASmartphone has been set, because the loop combines
        // these three flags with it for every toolbox mode.
        val catalogFullscreen = controller.appImplementation.hasFeature(
            AppImplementation.FeatureFlag.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN
        )
        val choosersFullscreen = controller.appImplementation.hasFeature(
            AppImplementation.FeatureFlag.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN
        )
        val bottomUiEnabled = controller.appImplementation.hasFeature(
            AppImplementation.FeatureFlag.ENABLE_CONFIGURATOR_BOTTOM_UI
        )
        // Mutates the shared ToolboxMode enum constants, so the results persist for the process
        // and any later run starts from values already rewritten here.
        for (mode in ToolboxMode.values()) {
            // The first matching case wins: with catalogFullscreen true, CATALOG and
            // CATALOG_REPLACE become fullscreen; with choosersFullscreen true, any mode
            // isVisibleToolbox accepts does; otherwise a mode stays fullscreen only if it already
            // was and the device is a smartphone or the bottom UI is on, so on a tablet without
            // bottom UI every remaining mode becomes non-fullscreen.
            mode.isFullscreen = when {
                catalogFullscreen && (mode == ToolboxMode.CATALOG || mode == ToolboxMode.CATALOG_REPLACE) -> true
                choosersFullscreen && ConfiguratorPresenter.isVisibleToolbox(mode) -> true
                else -> mode.isFullscreen && (ModelConfiguration.isASmartphone || bottomUiEnabled)
            }
            // Fullscreen modes are forced to close on furniture change; this flag is only ever
            // turned on here, never off.
            mode.closeOnFurnitureChange = mode.closeOnFurnitureChange || mode.isFullscreen
        }

        ConfigurationCreatorImpl.globalErrorHandler = SilentErrorHandler
        // Reset first, then the entries of infoByEndpoint, endpointOrder and
        // serverDiffConfigurations written below are rebuilt from the current API mode.
        DownloadEndpoints.getInstance().also { downloadEndpoints ->
            downloadEndpoints.reset()
            // Read from the static AppController.appImplementation, not the local controller; both
            // switches below branch on this value and any mode other than the two handled ones
            // throws IllegalArgumentException.
            downloadEndpoints.apiMode = AppController.appImplementation.apiMode
            // One flag drives two things: each EndpointCalls is built with it, and it decides
            // whether JSONS joins the download order.
            val cachedJsonEnabled = Model.controller().isCachedJsonEnabled
            // Every APIEndpoint value gets its own EndpointCalls in infoByEndpoint, whatever the
            // mode.
            APIEndpoint.values().forEach {
                val endpointCalls = EndpointCalls(it, cachedJsonEnabled)

                when (downloadEndpoints.apiMode) {
                    // In the first mode each endpoint gets exactly one API type and no added
                    // calls.
                    ApiMode.TALREREL -> endpointCalls.types.add(ApiType.TALREREL)
                    // In the second mode only FURNITURES and CATEGORIES get extra types and calls;
                    // every other endpoint falls back to the same single type the first mode uses.
                    ApiMode.HOME_BY_ME -> {
                        when (it) {
                            // Two types are registered, but only the end type gets a call, and it
                            // is FAKE with every other ApiCall argument null.
                            APIEndpoint.FURNITURES -> {
                                endpointCalls.types.add(ApiType.HBM_FURNITURES)
                                endpointCalls.types.add(ApiType.HBM_FURNITURES_END)
                                endpointCalls.addCall(
                                    ApiCall(ApiType.HBM_FURNITURES_END, ApiCallMode.FAKE, null, null, null, null, null),
                                    true
                                )
                            }
                            // Metadata for the categories type is deleted before its GET call is
                            // added; a second type for translations then gets its own GET call, so
                            // this endpoint carries two calls.
                            APIEndpoint.CATEGORIES -> {
                                endpointCalls.types.add(ApiType.HBM_CATEGORIES)
                                endpointCalls.deleteMetaData(ApiType.HBM_CATEGORIES)
                                endpointCalls.addCall(
                                    ApiCall(
                                        ApiType.HBM_CATEGORIES,
                                        ApiCallMode.GET,
                                        "https://catalog.example/data/appConfig/40/prod/furniture.json",
                                        null,
                                        null,
                                        null,
                                        null
                                    ),
                                    true
                                )
                                endpointCalls.types.add(ApiType.HBM_CATEGORIES_TRANSLATIONS)
                                endpointCalls.addCall(
                                    ApiCall(
                                        ApiType.HBM_CATEGORIES_TRANSLATIONS,
                                        ApiCallMode.GET,
                                        "https://locales.example/assets/locales/fr/translation.json",
                                        null,
                                        null,
                                        null,
                                        null
                                    ),
                                    true
                                )
                            }
                            else -> {
                                endpointCalls.types.add(ApiType.TALREREL)
                            }
                        }
                    }
                    else -> throw IllegalArgumentException(
                        "Unsupported api mode : ${downloadEndpoints.apiMode}"
                    )
                }
                // Stored per endpoint; for an unsupported mode the throw happens on the first
                // endpoint, before any entry is stored, leaving only the reset state.
                downloadEndpoints.infoByEndpoint[it] = endpointCalls
            }
            // Fixed prefix of the download order, the same in both modes: USER_INFOS, JSONS only
            // when cachedJsonEnabled, then VERSION, LANGS, CATALOG_LANG_LINKS, CATALOGS and
            // CATALOG_CONFIGURATIONS; e.g. with the flag false the prefix has six entries, with it
            // true seven.
            APIEndpoint.USER_INFOS.let { downloadEndpoints.endpointOrder.add(it) }
            if (cachedJsonEnabled) {
                APIEndpoint.JSONS.let { downloadEndpoints.endpointOrder.add(it) }
            }
            APIEndpoint.VERSION.let { downloadEndpoints.endpointOrder.add(it) }
            APIEndpoint.LANGS.let { downloadEndpoints.endpointOrder.add(it) }
            APIEndpoint.CATALOG_LANG_LINKS.let { downloadEndpoints.endpointOrder.add(it) }
            APIEndpoint.CATALOGS.let { downloadEndpoints.endpointOrder.add(it) }
            APIEndpoint.CATALOG_CONFIGURATIONS.let { downloadEndpoints.endpointOrder.add(it) }
            when (downloadEndpoints.apiMode) {
                ApiMode.TALREREL -> {
                    // Appends every remaining required endpoint in enum declaration order; the
                    // contains check keeps those already in the prefix from appearing twice.
                    APIEndpoint.values().forEach {
                        if (it.isRequired && !downloadEndpoints.endpointOrder.contains(it)) {
                            downloadEndpoints.endpointOrder.add(it)
                        }
                    }
                }
                ApiMode.HOME_BY_ME -> {
                    // Appends these four endpoints unconditionally, ignoring isRequired and with
                    // no duplicate check.
                    APIEndpoint.CATEGORIES.let { downloadEndpoints.endpointOrder.add(it) }
                    APIEndpoint.FURNITURES.let { downloadEndpoints.endpointOrder.add(it) }
                    APIEndpoint.DOCUMENTS.let { downloadEndpoints.endpointOrder.add(it) }
                    APIEndpoint.COMPANIES.let { downloadEndpoints.endpointOrder.add(it) }
                }
                else -> throw IllegalArgumentException(
                    "Unsupported api mode : ${downloadEndpoints.apiMode}"
                )
            }
            // Runs after infoByEndpoint is complete; endpoints with no entry in apiTypesByEndpoint
            // are skipped, and the rest record under their type whether their calls include a diff
            // call.
            APIEndpoint.values().forEach {
                val type = DownloadEndpoints.apiTypesByEndpoint[it]
                if (type != null) {
                    downloadEndpoints.serverDiffConfigurations[type] = DownloadEndpoints.infoOf(it).hasDiffCall()
                }
            }
            // Called a second time, now after the endpoint configuration above has been built.
            AppController.updateFurnitureReferenceVisibility()
            // Ends the start() done at the beginning of init; the analytics and metrics steps
            // below run after the components are stopped.
            appInterface.stop()
        }

        // Passes secondaryUserId when present, else userId, or null when there is no userInfo; !!
        // throws if DataLayerManager has no instance, and the cast throws ClassCastException if
        // the USER_INFOS layer is another type.
        Analytics.sink.onUserIdChanged(
            (DataLayerManager.instance!!.getDataLayer(DataLayerType.USER_INFOS) as UserInfosData)
                .userInfo
                ?.let { it.secondaryUserId ?: it.userId }
        )

        // Installed last, after MetricsConfig.enabled has already been set from the metrics
        // display flag.
        MetricsConfig.listener = MetricsReporter
    }

}
