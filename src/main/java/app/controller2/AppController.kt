/*
 * Connects the platform's AppImplementation to the shared stores. An AppController instance owns
 * the cart, bookmarks, recap types, email generator, api client and project actions. The companion
 * hands these out statically through the instance field, which must be set before any accessor
 * runs, because each reads it with !!. The controller answers the core model's ControllerInterface
 * and ApiListener queries by reading feature flags from the implementation and configs from
 * DataLayerManager caches. On a language change it recomputes shared strings and banner texts in
 * ModelConfiguration. It also drops the cached quote, so the next read of quote reloads it through
 * QuoteProvider.
 */
package app.controller2

import app.api.calls.DownloadEndpoints
import app.configuration.loading.unloading.ListenerRegistry
import app.view.AccessoryActions
import app.view.ConfigurationView
import app.view.Dismissable
import app.view.LifecycleView
import app.view.LoadingView
import app.view.NavigationActions
import app.view.ProjectView
import app.view.Resettable
import app.view.ToggleView
import app.view.ToggleableView
import app.cart.email.CartEmailGenerator
import app.cart.email.MailTypes
import app.cart.recap.CartHelper
import app.cart.recap.RecapContract
import app.bookmarks.BookmarkContract
import app.bookmarks.BookmarkHelper
import app.view.ActionListener
import app.configurator2.KeyedJobs
import analytics.furniture.Analytics
import app.data.cached.ApiListener
import app.data.cached.DataLayerManager
import app.datalayer.cached.AccessoryConfigQuery
import app.datalayer.cached.ShadeConfigResolver
import app.dorraren.ConfiguratorController
import app.dorraren.ConfiguratorControllerContract
import app.dorraren.RuntimeExceptionObservableSupplier
import io.reactivex.rxjava3.disposables.Disposable
import app.project.capture.ProjectActions
import app.project.capture.ProjectController
import app.project.capture.ProjectOutputType
import app.recap.RecapCartUrl as DefaultRecapTypes
import app.recap.RecapTypes
import app.recap.RecapTypes.ConfigurationMode
import app.util.PipeStrings
import app.common.CommonUtils
import app.ui.poi.PoiViewConfig
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Singleton controller instance. Acts as a glue between the platform-specific implementation and
 * the stores it creates.
 */
class AppController(@JvmField val appImplementation: AppImplementation) :
        ControllerInterface,
        ApiListener {

    /**
     * Owned by each instance. The companion's cart, bookmarks, recapTypes and emailGenerator
     * getters hand these out typed by their interfaces, while products() returns the bookmarks as
     * the concrete BookmarkHelper.
     */
    private val cart: CartHelper = CartHelper()

    private val bookmarks: BookmarkHelper = BookmarkHelper()

    private val recapTypes: DefaultRecapTypes = DefaultRecapTypes()

    private val emailGenerator: CartEmailGenerator = CartEmailGenerator()

    /**
     * Jobs run in the scope built from Dispatchers.Default. Keeping it a field ties their lifetime to this
     * controller instance.
     */
    val jobManager: KeyedJobs = KeyedJobs(CoroutineScope(Dispatchers.Default))

    @JvmField
    val apiClient: ConfiguratorControllerContract = ConfiguratorController()

    /**
     * The cast back to ConfiguratorController holds because apiClient is built as one just above.
     * Properties initialize top to bottom, so apiClient must stay declared before this line.
     */
    val projectActions: ProjectActions = ProjectController(apiClient as ConfiguratorController)

    /**
     * Reports every runtime exception of the commands silently, through this controller's
     * AppImplementation, for the controller's lifetime.
     */
    private val runtimeErrors: Disposable = RuntimeExceptionObservableSupplier(appImplementation)()

    /**
     * A null call fails here with NullPointerException. A non-null one is queued on the endpoint's
     * info together with its urgency flag.
     */
    override fun onApiCall(apiEndpoint: APIEndpoint, call: ApiCall?, isUrgent: Boolean) {
        DownloadEndpoints.infoOf(apiEndpoint).addCall(call!!, isUrgent)
    }

    /**
     * Without a theme the result is NO_CONFIG and no cache or DataLayerManager is touched. With
     * one, the assembly themes' configCache loads the config on a miss through
     * AccessoryConfigQuery. A load failure arrives as ExecutionException and is rethrown as
     * IllegalArgumentException naming the theme, with the original as cause.
     */
    override fun accessoryConfigFor(dressing: Long, themeToUse: Long?): AccessoryConfig {
        if (themeToUse != null) {
            val assemblyThemes = DataLayerManager.instance!!.getAssemblyThemes()
            return try {
                assemblyThemes.configCache.getOrLoad(themeToUse, AccessoryConfigQuery(assemblyThemes, themeToUse))
            } catch (e: ExecutionException) {
                throw IllegalArgumentException("Cannot retrieve accessory config for assembly $themeToUse", e)
            }
        }
        return AccessoryConfig.NO_CONFIG
    }

    fun isFeatureEnabled(flag: AppImplementation.FeatureFlag): Boolean = appImplementation.hasFeature(flag)

    /** The app's listeners, kept in the sets of the kinds they implement. */
    val listeners = ListenerRegistry()

    /**
     * Each interface is checked on its own, so one object implementing both ToggleableView and
     * LoadingView lands in modelListeners and in renderListeners. An object matching none of the
     * checks is dropped without notice.
     */
    fun addListener(listener: Any) {
        with(listeners) {
            if (listener is ToggleableView) modelListeners.add(listener)
            if (listener is NavigationActions) loadListeners.add(listener)
            if (listener is ProjectView) partListeners.add(listener)
            if (listener is LifecycleView) eventListeners.add(listener)
            if (listener is ActionListener) stateListeners.add(listener)
            if (listener is AccessoryActions) cameraListeners.add(listener)
            if (listener is ToggleView) sceneListeners.add(listener)
            if (listener is LoadingView) renderListeners.add(listener)
            if (listener is Resettable) touchListeners.add(listener)
            if (listener is ConfigurationView) selectionListeners.add(listener)
            if (listener is Dismissable) observers.add(listener)
        }
    }

    fun removeListener(listener: Any) = listeners.removeListener(listener)

    /** Adds lines to the crash logs, through the implementation's setTags. */
    fun addLogLines(lines: List<String>) = appImplementation.setTags(lines)

    /**
     * Flags are asked of the implementation on every call, so a change there shows up at the next
     * query.
     */
    override fun isCachedJsonEnabled(): Boolean = isFeatureEnabled(AppImplementation.FeatureFlag.ENABLE_CACHED_JSON)

    /**
     * True only when both ModelConfiguration's chooser switch and the ENABLE_CACHED_JSON feature
     * are on.
     */
    override fun isCatalogAccessChooserEnabled(): Boolean =
        ModelConfiguration.isCatalogAccessChooserEnabled && isCachedJsonEnabled()

    override fun isStoreModeEnabled(): Boolean = isFeatureEnabled(AppImplementation.FeatureFlag.ENABLE_STORE_MODE)

    override fun isPreviewModeEnabled(): Boolean = false

    /**
     * Modular furniture picks modularToolbar (the implementation's displayMode). Anything else,
     * including a configuration without furniture, picks defaultToolbar (its toolbarType). The
     * answer is true unless the picked layout is NO_TOOLBAR.
     */
    override fun isUsing3DToolbar(configuration: Configuration): Boolean {
        val config = if (configuration.hasFurniture() && configuration.furniture().isModular) {
            modularToolbar.value
        } else {
            defaultToolbar.value
        }
        return config.toolbarLayout != PoiViewConfig.ToolbarLayout.NO_TOOLBAR
    }

    /**
     * Follows the same cache-or-load pattern as accessoryConfigFor, keyed by dressing in the
     * dressing themes' shadeConfigCache. A failed load is rethrown as IllegalArgumentException
     * naming the dressing.
     */
    override fun shadeConfigFor(dressing: Long): ShadeConfig {
        val dressingThemes = DataLayerManager.instance!!.getDressingThemes()
        return try {
            dressingThemes.shadeConfigCache.getOrLoad(dressing, ShadeConfigResolver(dressingThemes, dressing))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Cannot retrieve shade config for dressing $dressing", e)
        }
    }

    /**
     * Passes false to findCatalog for the main catalog.
     */
    override fun mainCatalog(): Catalog = DataLayerManager.instance!!.getCatalogs().findCatalog(false)!!

    /**
     * Reads the static instance rather than this one, so instance must be set. The when has no
     * else and covers the three ConfigurationMode values, so adding a mode requires an endpoint
     * name here before it compiles.
     */
    override fun quoteEndpoint(): String =
        when (instance!!.appImplementation.configurationStore) {
            ConfigurationMode.CONFIGURATION_REFERENCE -> "quote_ref_by_ids"
            ConfigurationMode.CONFIGURATION_FULL      -> "quotes"
            ConfigurationMode.SPI_PROJECT             -> "unsupported"
        }

    /**
     * With no analytics sink set, the change is ignored.
     */
    override fun onUserIdChanged(newId: String?) {
        Analytics.sink?.onUserIdChanged(newId)
    }

    /**
     * Rebuilds language-dependent values from Model text. For example, with code fr-be the colon
     * becomes the nonBreakableSpace string followed by the COLON text, while with en-gb it is the
     * COLON text alone.
     */
    override fun onLanguageChanged() {
        val nonBreakableSpace = if (listOf(
                "fr-fr",
                "fr-be",
                "fr-lu"
            ).contains(Model.instance().text(Strings.LANGUAGE_CODE))
        ) {
            " "
        } else {
            ""
        }
        // Reset the cached quote.
        quoteCache = null
        // One colon string feeds both PipeStrings.defaultValue and CommonUtils.empty, so the two
        // always match after a language change.
        val colon = nonBreakableSpace + Model.instance().text(Strings.COLON)
        PipeStrings.defaultValue = colon
        CommonUtils.empty = colon
        ModelConfiguration.setBannerCategoriesForChooser(Model.instance().text(Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER))
        // The three chooser titles are trimmed, while the banner categories text and the ecotax
        // sentence are stored exactly as read.
        ModelConfiguration.bannerChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE).trim()
        ModelConfiguration.bannerAccessoryChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE).trim()
        ModelConfiguration.bannerProductChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE).trim()
        ModelConfiguration.sentenceEcotax = Model.instance().text(Strings.SENTENCE_ECOTAX)
        // Runs after every ModelConfiguration value above has been replaced.
        ModelConfiguration.clearCache()
    }

    companion object {

        /**
         * Every !! read below throws NullPointerException while this is null. Only the three
         * update functions check it and do nothing when it is unset.
         */
        @JvmField
        var instance: AppController? = null

        /**
         * Performs the same read as NULL_INSTANCE, and both throw rather than return null.
         */
        @JvmStatic
        fun getInstance(): AppController = instance!!

        /** The current instance, read where the caller does not check it for null. */
        val NULL_INSTANCE: AppController
            get() = instance!!

        /**
         * Shared across instances, and null means the quote must be fetched again. QuoteProvider
         * fills it and onLanguageChanged clears it.
         */
        var quoteCache: ProjectOutputType? = null

        val cart: RecapContract
            get() = instance!!.cart

        /**
         * The Kotlin aliases below and actionListener() all resolve to this single read of
         * instance.
         */
        @JvmStatic
        fun getApiClient(): ConfiguratorControllerContract {
            return instance!!.apiClient
        }

        fun apiClient(): ConfiguratorControllerContract = getApiClient()

        val apiClient: ConfiguratorControllerContract
            @JvmName("apiClientValue") get() = getApiClient()

        @JvmStatic
        fun getAppImplementation(): AppImplementation {
            return instance!!.appImplementation
        }

        fun appImplementation(): AppImplementation = getAppImplementation()

        /** The app's settings, which its implementation holds. */
        fun settings(): AppImplementation = getAppImplementation()

        val appImplementation: AppImplementation
            @JvmName("appImplementationValue") get() = getAppImplementation()

        /**
         * After onLanguageChanged sets quoteCache to null, the first read invokes QuoteProvider,
         * which fetches the implementation's quote and stores it. Later reads return that stored
         * value until the next reset, and they need no instance while it is set.
         */
        val quote: ProjectOutputType
            get() = quoteCache ?: QuoteProvider()

        fun quote(): ProjectOutputType = quote

        /**
         * Does nothing while instance is null. Otherwise it copies the data-needed feature flag
         * and AR availability into ModelConfiguration, but only when called, so later
         * implementation changes are not pushed.
         */
        fun updateArFlags() {
            if (instance != null) {
                ModelConfiguration.isVuforiaDataNeeded = instance!!.appImplementation.hasFeature(AppImplementation.FeatureFlag.NEEDS_VUFORIA_DATA)
                ModelConfiguration.isARAvailable = instance!!.appImplementation.isArAvailable
            }
        }

        /**
         * Update visibility of furniture references from API mode.
         */
        fun updateFurnitureReferenceVisibility() {
            if (instance != null) {
                val apiClient = DownloadEndpoints.getInstance()
                // The mode comes from DownloadEndpoints, not from the implementation. References
                // are hidden only in HOME_BY_ME, and any other mode shows them.
                val shouldBeHidden = apiClient.apiMode == ApiMode.HOME_BY_ME
                ModelConfiguration.areFurnitureReferencesHidden = shouldBeHidden
            }
        }

        /**
         * Update screenshot flags from current implementation.
         */
        fun updateScreenshotFlags() {
            if (instance != null) {
                // Enable in-app screenshot generation if feature enabled
                ModelConfiguration.isScreenshotGenerator = instance!!.appImplementation.hasFeature(AppImplementation.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED)

                // Enable in-app screenshot generation with transparent background if feature enabled
                ModelConfiguration.isScreenshotGeneratorTransparent = instance!!.appImplementation.hasFeature(AppImplementation.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS)

                // Set the empty G3DJ and I3DB models
                if (ModelConfiguration.isScreenshotGenerator) {
                    // These texts load only when the generator is on. Otherwise both fields keep
                    // their previous values.
                    ModelConfiguration.ralralixEmptyG3dj = Model.instance().text(Strings.RALRALIX_EMPTY_G3DJ)
                    ModelConfiguration.ralralixEmptyI3db = Model.instance().text(Strings.RALRALIX_EMPTY_I3DB)
                }
            }
        }

        val bookmarks: BookmarkContract
            get() = instance!!.bookmarks

        /** The bookmarks store with its add and remove calls. */
        fun products(): BookmarkHelper = instance!!.bookmarks

        /** The configurator's action sink: the api client. */
        fun actionListener(): ActionListener = getApiClient()

        val projectActions: ProjectActions
            get() = instance!!.projectActions

        val recapTypes: RecapTypes
            get() = instance!!.recapTypes

        val emailGenerator: MailTypes
            get() = instance!!.emailGenerator

        /**
         * lazy keeps the first value it computes, so toolbarType and displayMode are read once, at
         * the first isUsing3DToolbar call. That call needs instance set by then, and later changes
         * in the implementation are not seen.
         */
        val defaultToolbar: Lazy<PoiViewConfig> = lazy { getAppImplementation().toolbarType }
        val modularToolbar: Lazy<PoiViewConfig> = lazy { getAppImplementation().displayMode }
    }

}
