/*
 * Drives the home screen: it resolves the home theme, fills the primary and secondary button
 * bindings, loads trend and home page slides, and routes slide, point, shortcut and furniture
 * actions to the catalog, configurator and camera. setSlideListener must run first, and init calls
 * it with null, because it fills the bindings and sets ready; until then most entry points return
 * at once. Slide screens live in listeners and photo point screens in images, and bindSlide,
 * onBack and selectPoint fan changes out to them. Each Rx subscription goes into one
 * SubscriptionBag under a ContentSource key, and dispose releases them all.
 */
package app.cart.controller

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.catalog.actions.CatalogText
import app.catalog.actions.ConfigurationCleanLoader
import app.catalog.actions.ErrorCallbackForwarder
import app.catalog.actions.ParametricConfigurationOpener
import app.showcase.PhotoPointListener
import app.controller.HomeScreen
import app.controller2.AppController
import app.controller.HomeSlideScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.drawer.BarcodeActivityLauncher as PhotoCaptureLauncher
import app.parameters.AppParameters
import app.analytics.AnalyticsTracker
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.CompanyTable
import app.cache.tables2.HomePageCache
import app.cache.tables2.HomePageSubscriber
import app.cache.tables2.TrendCache
import app.cache.tables2.TrendSubscription
import app.cache.database.DatabaseCache
import app.database.tables.TypedCursor as Cursor
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import app.datalayer.cached.VersionCache
import app.configurator.ConfigurationSession
import app.crash.report.CrashReport
import app.crash.report.FurnitureLog as FurnitureLogLines
import app.crash.report.ExtraHeaderLog as LogLinesWriter
import app.configurator2.ConfiguratorLoader
import app.configurator2.ProjectLoader
import app.configurator2.SubscriptionBag
import analytics.furniture.Analytics as AnalyticsServices
import app.common.Pair2
import app.configurator3.getFlavorString as getControllerFlavorString
import app.configurator3.getFlavorString
import app.device.PermissionHelper as PermissionRequester
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.SoftReference

class HomeController(instanceKey: ScreenPlacement) : ActivityFragmentBase(instanceKey), HomeScreen {
    /**
     * Holds the loaded slide list, the current slide and the two button binding states; saveState
     * and restoreState persist only the two binding states, not the slides.
     */
    val bindings: HomeScreen.HomeSlideState
    /**
     * Photo point screens that selectPoint notifies; being a HashSet, adding the same screen twice
     * keeps one entry.
     */
    private val images: MutableSet<PhotoPointListener>
    /**
     * Slide screens told about slide changes, back presses and grid visibility; setSlideListener
     * adds to it.
     */
    val listeners: MutableSet<HomeSlideScreen>
    /**
     * Every subscription this controller starts is registered here, keyed by ContentSource, so
     * that dispose can release them together.
     */
    private val subscriptions: SubscriptionBag
    /**
     * The point last passed to selectPoint; removeListener pushes it to each screen it adds, so a
     * newly added screen starts in the current selection.
     */
    private var pointOfInformation: PhotoPointOfInformation? = null
    /**
     * Cache for homeTheme; it stays null until the first read.
     */
    private var theme: HomeScreen.HomeTheme? = null
    override val homeTheme: HomeScreen.HomeTheme
        get() {
        // Resolved lazily on first read and then reused, so the resource lookup happens at most
        // once per controller.
        if (theme == null) {
            // Requires an attached activity; reading the theme while activity is null throws.
            val activity: Context = activity!!
            val outValue = TypedValue()
            // The style value is resolved through references, so resourceId identifies which
            // homepage_style id the build points at.
            activity.resources.getValue(R.id.homepage_style_value, outValue, true)
            // Maps each known style id to its theme; any other id throws, so a new style resource
            // needs its own branch here.
            theme = when (outValue.resourceId) {
                R.id.homepage_style_bobochic -> HomeScreen.HomeTheme.BOBOCHIC
                R.id.homepage_style_classic -> HomeScreen.HomeTheme.CLASSIC
                R.id.homepage_style_highpoint -> HomeScreen.HomeTheme.HIGHPOINT
                R.id.homepage_style_lesjardins -> HomeScreen.HomeTheme.LES_JARDINS
                R.id.homepage_style_luissilva -> HomeScreen.HomeTheme.LUIS_SILVA
                R.id.homepage_style_maisonsdumonde -> HomeScreen.HomeTheme.MAISONS_DU_MONDE
                R.id.homepage_style_mecazza -> HomeScreen.HomeTheme.MECAZZA
                R.id.homepage_style_poldemnoeme -> HomeScreen.HomeTheme.POLDEM_NOEME
                R.id.homepage_style_rochebobois -> HomeScreen.HomeTheme.ROCHE_BOBOIS
                R.id.homepage_style_stressless -> HomeScreen.HomeTheme.STRESSLESS
                else -> throw IllegalArgumentException("Unsupported home page style")
            }
        }
        return theme!!
    }

    override val state: HomeScreen.HomeSlideState
        get() = bindings

    /**
     * Releases every subscription in the bag, including pending trend loads and shortcut
     * navigations.
     */
    override fun dispose() {
        subscriptions.disposeAll()
    }

    override fun bindSlide(
        listener: HomeSlideScreen?,
        slide: HomeSlide?,
        updateMode: HomeSlideGridFragment.UpdateMode?
    ) {
        // Ignored until setSlideListener has built the bindings.
        if (!ready) {
            return
        }
        bindings.currentSlide = slide
        // Every screen except the caller redraws its grid with updateMode; the caller is matched
        // with equals, so a null listener means all screens are told.
        for (screen in listeners) {
            if (!screen.equals(listener)) {
                screen.showGrid(updateMode)
            }
        }
        // Any selected point belongs to the previous slide, so it is cleared and the photo point
        // screens are notified with null.
        if (pointOfInformation != null) {
            selectPoint(null, null)
        }
    }

    override fun setListener(listener: HomeSlideScreen) {
        // Removes the screen from the slide listeners and also from the photo point set, as it may
        // be registered in both.
        listeners.remove(listener)
        images.remove(listener as Any?)
    }

    /**
     * Removes the screen from the photo point set.
     */
    override fun addListener(screen: PhotoPointListener) {
        images.remove(screen)
    }

    override fun selectPoint(
        photoPointListener: PhotoPointListener?,
        pointOfInformation: PhotoPointOfInformation?
    ) {
        if (!ready) {
            return
        }
        // Stored before notifying, so a screen later added through removeListener receives this
        // same point.
        this.pointOfInformation = pointOfInformation
        // Each photo point screen receives the new point, which may be null to clear the
        // selection.
        for (screen in images) {
            if (photoPointListener == null && screen === photoPointListener) {
                continue
            }
            screen.onPointOfInformation(pointOfInformation)
        }
    }

    override fun removeListener(screen: PhotoPointListener) {
        // Adds the screen to the photo point set and immediately pushes the current selection to
        // it.
        images.add(screen)
        screen.onPointOfInformation(pointOfInformation)
    }

    override fun init() {
        // Runs the one-time binding setup without registering any slide screen.
        setSlideListener(null)
    }

    /**
     * Loads the trend and home page slides when none are loaded yet.
     */
    override fun onStart() {
        if (!ready) {
            return
        }
        // Slides are only fetched when the list is empty, so a restart with slides already loaded
        // starts no new load.
        if (bindings.slides.size <= 0) {
            subscriptions.add(ContentSource.TRENDS) {
                val trendCache =
                    AppDatabaseHolder.instance!!.preferences.get(DatabaseCache.CacheType.TRENDS) as TrendCache
                // Trends are read on the computation scheduler and cached, so the stream is
                // produced once even though it is reached again through the cast below.
                val trendsFromDb = Flowable.create(TrendSubscription(trendCache), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
                    .cache()
                val trendSlides = trendsFromDb.cast(HomeSlide::class.java)
                val homePageCache =
                    AppDatabaseHolder.instance!!.preferences.get(DatabaseCache.CacheType.HOMEPAGES) as HomePageCache
                // Home pages have no subscribeOn of their own; concatWith subscribes to them only
                // after the trend stream completes, so all trends come before any home page in
                // bindings.slides.
                val homePages = Flowable.create(HomePageSubscriber(homePageCache), BackpressureStrategy.BUFFER)
                // Slides are appended on the main thread in arrival order; an error is reported
                // silently, and FirstItemSelector receives the completion signal once both streams
                // have finished.
                trendSlides.concatWith(homePages.cast(HomeSlide::class.java))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { slide -> bindings.slides.add(slide) },
                        { throwable ->
                            activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
                        },
                        FirstItemSelector(this)
                    )
            }
        }
    }

    override fun onHide() {
        if (!ready) {
            return
        }
        // Only the first condition that holds is handled: the video key is checked before the
        // catalog key.
        if (AppParameters.isScreenDisplayed(activity!!, "HOME_SCREEN_VIDEO_ID")) {
            if (!activity!!.isKeyHandled("HOME_SCREEN_VIDEO_ID")) {
                // Marks the video screen as displayed and then runs this method again so the
                // updated parameters are evaluated.
                AppParameters.setScreenDisplayed(activity!!, "HOME_SCREEN_VIDEO_ID")
                onHide()
            }
        } else if (AppParameters.isScreenDisplayed(activity!!, "HOME_SCREEN_CATALOG_ID")) {
            // The result of isKeyHandled is not used here.
            activity!!.isKeyHandled("HOME_SCREEN_CATALOG_ID")
        }
    }

    override fun saveState(out: Bundle) {
        // The base state is written first, and the two binding states follow under this
        // controller's keys.
        super.saveState(out)
        // These keys must match the ones read back in restoreState.
        out.putSerializable(keyFor("PRIMARY_BINDING_KEY"), bindings.bindingState)
        out.putSerializable(keyFor("SECONDARY_BINDING_KEY"), bindings.secondaryBindingState)
    }

    override fun restoreState(`in`: Bundle?) {
        // The base class restores its own state before the bindings are filled from the bundle.
        super.restoreState(`in`)
        if (`in` != null) {
            // Reads the keys written in saveState and copies the values into the existing
            // binding objects rather than replacing them.
            val savedBinding =
                `in`.getSerializable(keyFor("PRIMARY_BINDING_KEY")) as HomeScreen.SlideBindingState
            bindings.bindingState.copyFrom(savedBinding)
            val secondSavedBinding =
                `in`.getSerializable(keyFor("SECONDARY_BINDING_KEY")) as HomeScreen.SlideBindingState
            bindings.secondaryBindingState.copyFrom(secondSavedBinding)
        }
    }

    override fun onShortcutClicked(shortcut: HomePageShortcut?) {
        // Captured before the ready check, so it is taken even when the click is then ignored.
        val loader = ConfiguratorLoader
        if (!ready) {
            return
        }
        // A null shortcut only clears the selected point.
        if (shortcut == null) {
            selectPoint(null, null)
        } else {
            // Branches on the ordinal of the shortcut type; a null type gives a null ordinal and
            // ends in the else branch, which throws.
            when (shortcut.type()?.ordinal) {
                0 -> {
                    // AR is chosen when the model configuration reports it available, otherwise
                    // the plain viewer.
                    val mode: Mode3d =
                        if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER
                    val configurationSession = ConfigurationSession()
                    configurationSession.changeType = (
                        ConfigurationSession.ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                    )
                    configurationSession.mode3d = mode
                    // Nothing is opened here; the session is handed to ConfiguratorLoader.persist
                    // together with its change type and 3D mode.
                    loader.persist(configurationSession)
                }
                1 -> {
                    AnalyticsTracker.logShortcutSelected(shortcut)
                    // Opening is asynchronous: the catalog item is built from the category id,
                    // then the catalog activity starts, and failures are shown to the user as
                    // displayed errors.
                    subscriptions.add(ContentSource.SHORTCUT) {
                        // This branch also sends a category view event before resolving the item;
                        // branch 2 does not.
                        AnalyticsServices.categories.sendCategoryViewEvent(shortcut.targetId())
                        CatalogItem.fromCategory(activity!!, shortcut.targetId(), CatalogItem.OpenMode.HOME_SHORTCUT)
                            .subscribe(
                                { item -> CatalogActivity.startCatalog(activity!!, item) },
                                { throwable ->
                                    activity!!.showError(
                                        CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                                    )
                                }
                            )
                    }
                }
                2 -> {
                    AnalyticsTracker.logShortcutSelected(shortcut)
                    subscriptions.add(ContentSource.SHORTCUT) {
                        // Same flow as the previous branch, but the category is looked up by
                        // targetReference instead of targetId, and no category view event is sent.
                        CatalogItem.fromCategory(
                            activity!!,
                            shortcut.targetReference(),
                            CatalogItem.OpenMode.HOME_SHORTCUT
                        )
                            .subscribe(
                                { item -> CatalogActivity.startCatalog(activity!!, item) },
                                { throwable ->
                                    activity!!.showError(
                                        CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                                    )
                                }
                            )
                    }
                }
                3 -> {
                    // The configuration with targetId is loaded as a clean config load, its
                    // subscription goes into the same bag, and load failures are reported
                    // silently.
                    ConfiguratorLoader.loadById(
                        subscriptions,
                        shortcut.targetId(),
                        null,
                        ConfigurationSession.ChangeKind.CLEAN_LOAD_CONFIG,
                        Consumer<Throwable> { throwable ->
                            val activity = activity!!
                            activity.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
                        }
                    )
                }
                4 -> {
                    // Tells every slide screen to hide its grid.
                    for (screen in listeners) {
                        screen.hideGrid()
                    }
                }
                5 -> {
                    val origin = activity!!
                    val launcher = PhotoCaptureLauncher(origin)
                    val callbacks = PermissionRequester.CALLBACKS
                    // Any launcher left under this request code is dropped first, so at most one
                    // launcher waits for the permission result.
                    callbacks.remove(1567)
                    val granted: Boolean
                    // With the camera already allowed, the launcher runs straight away; otherwise
                    // a system permission request is made and nothing runs now.
                    if (PermissionRequester.hasPermission(origin, "android.permission.CAMERA")) {
                        granted = true
                    } else {
                        // the launcher runs once the result for request code 1567 arrives
                        callbacks[1567] = SoftReference(launcher)
                        ActivityCompat.requestPermissions(origin, arrayOf("android.permission.CAMERA"), 1567)
                        granted = false
                    }
                    if (granted) {
                        launcher.invoke()
                    }
                }
                6 -> {
                    // This branch does nothing unless the enable_whitepage resource flag is true.
                    if (getBoolean(R.bool.enable_whitepage)) {
                        val configurationSession = ConfigurationSession()
                        configurationSession.changeType = (
                            ConfigurationSession.ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                        )
                        // Same session setup as branch 0, except the mode is fixed to the white
                        // page camera.
                        configurationSession.mode3d = Mode3d.WHITEPAGE_CAMERA
                        loader.persist(configurationSession)
                    }
                }
                else -> throw IllegalArgumentException("Unsupported shortcut type : " + shortcut.type())
            }
        }
    }

    override fun selectFurniture(furniture: Furniture?) {
        if (!ready) {
            return
        }
        // Opens the datasheet for the given furniture, labelled with the flavored home string; a
        // null furniture throws.
        CatalogActivity.startDatasheet(
            activity!!,
            furniture!!,
            getControllerFlavorString(this, R.string.home)
        )
    }

    override fun onBack() {
        if (!ready) {
            return
        }
        // Clears the selected point first, then lets every slide screen handle the slide click.
        selectPoint(null, null)
        for (screen in listeners) {
            screen.onSlideClicked()
        }
    }

    override fun setSlideListener(listener: HomeSlideScreen?) {
        // The binding setup runs only once: ready is set at its end, and later calls skip straight
        // to registering the listener.
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            val catalogs: Catalog? =
                DataLayerManager.instance!!.catalogs.findCatalog(true)
            // Primary stays in its reset state unless both the server version and the
            // allow_home_primary_button resource allow the primary button.
            var primary: HomeScreen.SlideBindingState = bindings.bindingState
            val activity: AppCompatActivity = activity!!
            primary.reset()
            val versionCache =
                DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache
            if (versionCache.getVersion().displayPrimaryButton && activity
                    .resources.getBoolean(R.bool.allow_home_primary_button)
            ) {
                if (catalogs != null) {
                    // Springboard mode uses SPRINGBOARD; a catalog primary binding then fills the
                    // category fields through bindCategory, and otherwise the catalog itself is
                    // shown with its company.
                    val useSpringBoard: Boolean = CatalogItem.isSpringboardForTopLevel(activity)
                    if (useSpringBoard) {
                        primary.bindingType = HomeScreen.BindingType.SPRINGBOARD
                        if (catalogs.hasPrimaryBinding()) {
                            bindCategory(activity, primary, catalogs.primaryBinding())
                        } else {
                            primary.catalog = catalogs
                            val companies =
                                AppDatabaseHolder.instance!!
                                    .preferences.get(DatabaseCache.CacheType.COMPANIES) as CompanyTable
                            primary.company = companies.findByCatalog(catalogs)
                            primary.key = getFlavorString(activity, R.string.catalogs)
                        }
                    } else {
                        // Without springboard: a primary binding gives BOUND_CATEGORY, then main
                        // categories give MAIN_CATEGORIES with catalog and company, and otherwise
                        // plain CATALOGS with only the key set.
                        if (catalogs.hasPrimaryBinding()) {
                            primary.bindingType = HomeScreen.BindingType.BOUND_CATEGORY
                            bindCategory(activity, primary, catalogs.primaryBinding())
                        } else {
                            val versionCache =
                                DataLayerManager.instance!!
                                    .get(DataLayerManager.DataLayerType.VERSION) as VersionCache
                            val shouldDisplayMainCategories: Boolean =
                                versionCache.isMainCategoriesDisplayed
                            if (shouldDisplayMainCategories) {
                                primary.bindingType = HomeScreen.BindingType.MAIN_CATEGORIES
                                primary.catalog = catalogs
                                val companies =
                                    AppDatabaseHolder.instance!!
                                        .preferences.get(DatabaseCache.CacheType.COMPANIES) as CompanyTable
                                primary.company = companies.findByCatalog(catalogs)
                                primary.key = getFlavorString(activity, R.string.catalogs)
                            } else {
                                primary.bindingType = HomeScreen.BindingType.CATALOGS
                                primary.key = getFlavorString(activity, R.string.catalogs)
                            }
                        }
                    }
                } else {
                    // With no catalog found, the button falls back to the catalog list.
                    primary.bindingType = HomeScreen.BindingType.CATALOGS
                    primary.key = getFlavorString(activity, R.string.catalogs)
                }
            }
            // Secondary stays reset unless both the version flag and the
            // allow_home_secondary_button resource allow it; it then shows the bound category when
            // the catalog has a secondary binding, otherwise the trend slides.
            var secondary: HomeScreen.SlideBindingState = bindings.secondaryBindingState
            val secondaryActivity: AppCompatActivity = this.activity!!
            secondary.reset()
            val secondaryVersionCache =
                DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache
            if (secondaryVersionCache.getVersion()
                    .displaySecondaryButton && secondaryActivity.resources.getBoolean(R.bool.allow_home_secondary_button)
            ) {
                if (catalogs != null && catalogs.hasSecondaryBinding()) {
                    secondary.bindingType = HomeScreen.BindingType.BOUND_CATEGORY
                    bindCategory(secondaryActivity, secondary, catalogs.secondaryBinding())
                } else {
                    secondary.bindingType = HomeScreen.BindingType.SLIDES
                    secondary.key = getFlavorString(secondaryActivity, R.string.trends)
                }
            }
            // Marks the controller ready, which enables the other entry points.
            ready = true
        }
        // Registration happens on every call, whether or not the bindings were just built.
        if (listener != null) {
            listeners.add(listener)
        }
    }

    override fun showFurniture(furniture: Furniture?) {
        if (!ready) {
            return
        }
        val activity = activity!!
        // Both a null furniture and a missing activity throw before any loading starts.
        val id = furniture!!.id()
        // One handler is shared by both the clean loader and the error forwarder, so every load
        // failure is reported the same way, as a displayed error.
        val onError = { throwable: Throwable ->
            val currentActivity = this.activity!!
            val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
            val logWriter = LogLinesWriter(FurnitureLogLines(furniture))
            try {
                val lines = ArrayList<String>()
                // The furniture details are written into a list and handed to the app controller's
                // log before the error is shown.
                logWriter.invoke(lines)
                AppController.getInstance().addLogLines(lines)
            } catch (ignored: Throwable) {
                // a failure while logging the furniture context does not stop the report
            }
            currentActivity.showError(report)
        }
        // Reads the furniture's configuration and opens it for visualization; every subscription
        // it starts is stored in the same bag, so dispose cancels it.
        ProjectLoader.readConfiguration(
            id,
            null,
            subscriptions,
            ParametricConfigurationOpener(
                activity, CatalogItem.CatalogItemAction.VISUALIZE,
                ConfigurationCleanLoader(subscriptions, onError),
                null
            ),
            ErrorCallbackForwarder(onError)
        )
    }

    companion object {
        /**
         * Fills a button binding from a category id: the category, its catalog, the first matching
         * company and its display name as key.
         */
        fun bindCategory(
            activity: Context,
            binding: HomeScreen.SlideBindingState,
            remoteCategory: Long
        ) {
            val categories =
                DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
            // An id with no cached category throws, which fails the whole setSlideListener setup.
            val category: Category = categories.getCategoryById(remoteCategory)
                ?: throw IllegalArgumentException(
                    "Bound category cannot be retrieved : " + remoteCategory
                )
            binding.category = category
            binding.catalog = DataLayerManager.instance!!.catalogs
                .catalogForCategory(category.id())
            val companies =
                AppDatabaseHolder.instance!!.preferences
                    .get(DatabaseCache.CacheType.COMPANIES) as CompanyTable
            // Companies are queried through their categories foreign key with this category's id.
            val cursor: Cursor = companies.queryByForeignKey(
                Pair2("categories", category.id())
            )
            var company: Company? = null
            // Only the first row is read, so with several matches the first one wins and with none
            // the company is null; use closes the cursor in every case.
            cursor.use {
                if (cursor.moveToNext()) {
                    company = companies.readCompany(cursor)
                }
            }
            binding.company = company
            binding.key = CatalogText.getCategoryDisplayName(activity, category)
        }
    }

    /**
     * Keys under which subscriptions are stored in the bag.
     */
    enum class ContentSource {
        TRENDS,
        SHORTCUT
    }

    /**
     * The sets, bag and bindings exist before any method runs, since the interface methods read
     * them.
     */
    init {
        subscriptions = SubscriptionBag()
        bindings = HomeScreen.HomeSlideState()
        listeners = HashSet()
        images = HashSet()
    }
}

/** Adds the subscription that [block] starts under [key]. */
private fun SubscriptionBag.add(key: Any, block: () -> Disposable) = add(key, block())
