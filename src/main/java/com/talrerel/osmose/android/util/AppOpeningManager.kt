package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.exceptions.AppException
import app.catalog.actions.ArCoreInstaller
import app.catalog.actions.DeepLinkHandler
import app.catalog.actions.BugReportHelper
import app.catalog.actions.CategoryLoader
import app.catalog.actions.CloseErrorAction
import app.catalog.actions.DeepLinkLauncher
import app.catalog.actions.FurnitureSingleSupplier
import app.catalog.actions.HelpPageFetcher
import app.drawer.HomeActivityBase
import app.data.cached.DataLayerManager
import app.datalayer.cached.CatalogByIdSource
import app.configuration.loading.PreferencesStore as PreferencesData
import app.configurator.ConfigurationSession
import app.configurator2.CancelAll
import app.configurator2.ConfiguratorLoader
import app.configurator2.KeyedJobs
import app.configurator2.KeyedLaunch
import app.configurator2.ProjectLoader
import app.configurator2.StartCountIncrementer
import app.configurator2.SubscriptionBag
import kotlinx.coroutines.MainScope
import app.crash.report.CrashReport
import app.controller2.AppController
import analytics.furniture.Analytics
import analytics.furniture.EventAction
import analytics.furniture.SupportLevel
import app.device.PermissionHelper
import app.configurator3.getFlavorString
import app.preferences.AppPreferences
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.branch.referral.Branch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class AppOpeningManager : DefaultLifecycleObserver {
  var activity: FragmentActivity? = null

  /**
   * Becomes `true` once the splash screen is left behind.
   */
  var isReady = false

  /**
   * Becomes `true` once a possible deep link is received (immediately in multiple cases).
   */
  var deepLinkReceived = false
    private set

  /**
   * Becomes `true` once permissions/availability checks have gone through.
   */
  private var startChecksPassed = false

  /**
   * Deep link to open when everything else has been checked.
   */
  private var deepLinkUri: String? = null

  /**
   * Error raised while processing a deep link.
   */
  private var deepLinkError: Throwable? = null
  /**
   * Shared with the caller's main thread queue; detach clears every pending message so nothing
   * posts to a released activity.
   */
  internal val mainHandler = Handler(Looper.getMainLooper())
  private val deepLinkCallback = DeepLinkCallback()

  /**
   * Holds the jobs opening the configurator.
   */
  internal val jobs = SubscriptionBag()

  /**
   * Used for independent jobs, like the deep link timeout.
   */
  private val jobQueue = KeyedJobs(MainScope())
  /**
   * Holds ARCore checks for this manager.
   */
  private val startupState =
    ArCoreInstaller(this)
  /**
   * Overwritten on each start; decides, when no deep link is stored, whether the splash opens the
   * app or reports an error.
   */
  private var openingOrigin: OpeningOrigin = OpeningOrigin.APP_START

  /**
   * Designates the origin of the app opening.
   */
  enum class OpeningOrigin {
    /**
     * Launcher activity.
     */
    APP_START,

    /**
     * External deep link to the app.
     */
    DEEP_LINK
  }

  /**
   * Values matched against the `deepLinkType` parameter of a deep link.
   */
  enum class DeepLinkType(
    val uriValue: String
  ) {
    /**
     * Returned when the deepLinkType parameter is missing, empty or matches none of the values
     * below.
     */
    NOT_RECOGNIZED("default"),
    CATEGORY_OPENING("category_opening"),
    DATASHEET_OPENING("datasheet_opening"),
    FURNITURE_OPENING("furniture_opening"),
    HOME_OPENING("home_opening")
  }

  /**
   * Determines how an app opening with link should behave.
   */
  enum class StartMode {
    /**
     * Start on configurator; only when forced by configuration
     * [R.bool.no_app_navigation] and no deep link is given.
     */
    CONFIGURATOR,

    /**
     * A deep link to the app may be processed. There are no specific
     * permission requirement for the type of items that will be shown.
     */
    DEEP_LINK_NO_PERMISSION,

    /**
     * A deep link to the app may be processed. There are some specific
     * permission requirements for the type of items that will be shown,
     * app will ask for permissions as applicable.
     */
    DEEP_LINK_WITH_PERMISSION,

    /**
     * Start app on android home screen with navigation. Used when no
     * deep link is targeting first opening.
     */
    HOME
  }

  /**
   * Deep link handling for the linked activity.
   */
  inner class DeepLinkCallback {
    /** The manager this callback reports to. */
    val appOpeningManager: AppOpeningManager get() = this@AppOpeningManager

    /**
     * Reads the deep link of the linked activity and lets Branch resolve it,
     * with a timeout job in case no answer comes back.
     */
    fun listen() {
      val activity = this@AppOpeningManager.activity
      if (activity == null) {
        // Still counts as a received link so the opening gate is not left waiting forever.
        onDeepLinkTimeout(null, NullPointerException("No linked activity in deep link manager."))
      } else if (!activity.resources.getBoolean(R.bool.is_branch_enabled)) {
        // With Branch disabled the link is considered received at once, with no link and no error.
        onDeepLinkTimeout(null, null)
      } else {
        var deepLink: String? = if (activity.javaClass == LinkActivity::class.java) {
          var dataString = activity.intent.dataString
          // Only Branch-style links carrying the deeplink_path marker are unwrapped; other data
          // strings pass through as they are.
          if (dataString != null && dataString.contains("\$deeplink_path")) {
            try {
              val decoded = URLDecoder.decode(dataString, "UTF-8")
              val pathIndex = decoded.indexOf("\$deeplink_path")
              dataString = if (pathIndex != -1) {
                // Skips the marker plus two characters, the separator and opening quote of the
                // encoded value, keeping the rest of the decoded string as the link.
                decoded.substring(pathIndex + "\$deeplink_path".length + 2)
              } else {
                null
              }
            } catch (e: UnsupportedEncodingException) {
              // On failure dataString keeps its undecoded value, so the raw link is still tried.
              AppController.appImplementation.reportError(e, true)
              e.printStackTrace()
            } catch (e: IllegalArgumentException) {
              AppController.appImplementation.reportError(e, true)
              e.printStackTrace()
            }
          }
          dataString
        } else {
          null
        }
        if (deepLink == null) {
          // Fall back on a link scanned from a QR code
          deepLink = activity.intent.dataString
            ?.takeIf { it.startsWith(activity.getFlavorString(R.string.qr_code_protocol)) }
        }
        val branch = Branch.getInstance()
        // Resets Branch to uninitialised so a reused instance accepts a fresh session for this
        // intent.
        branch.resetUserSession()
        val data = activity.intent.data
        Branch.sessionBuilder(activity)
          .withData(data)
          .withCallback(DeepLinkHandler(deepLink, data, activity, this))
          .init()
        // Guards against Branch never answering; the job and onDeepLinkTimeout cancel each other
        // by the same key.
        jobQueue.update(
          KeyedLaunch(jobQueue, "DEEP_LINK_TIMEOUT_JOB", DeepLinkLauncher(this))
        )
      }
    }
  }

  fun start(
    activity: FragmentActivity,
    openingOrigin: OpeningOrigin,
  ) {
    // Calling start again rebinds to the new activity and resets every flag below, so a manager
    // can be reused.
    this.activity = activity
    activity.lifecycle?.addObserver(this)

    this.openingOrigin = openingOrigin
    isReady = false
    deepLinkReceived = false
    startChecksPassed = false
    startupState.apply {
      availabilityChecked = false
      installChecked = false
      supported = false
      installed = false
    }
    deepLinkUri = null
    AppPreferences.also {
      // An empty stored string means no link, since onDeepLinkTimeout stores "" when none came.
      deepLinkUri = it.getString(activity, "DEEP_LINK_URI")
        .let { deepLinkUri -> if (deepLinkUri.isNullOrEmpty()) null else deepLinkUri }
      // Restored so a link received before process death is not waited for again.
      deepLinkReceived = it.getBoolean(activity, "DEEP_LINK_RECEIVED")
    }

    // Does the device support ARCore?
    if (this@AppOpeningManager.activity!!.resources.getBoolean(R.bool.enable_arcore_support)) {
      // The availability check leaves the app; onResume continues with the install request
      // afterwards.
      startupState.checkAvailability()
    } else {
      startupState.apply {
        supported = false
        installed = false
        availabilityChecked = true
      }
      Analytics.general.sendSupport(SupportLevel.UNKNOWN)
      // Marks checks done without ARCore so dispatchOpening is not blocked on installChecked.
      startupState.finish()
    }

    // Does the session opening come from a deep link and how to handle it?
    deepLinkCallback.listen()
  }

  fun detach() {
    // AppOpeningManager should not be subscribed to anything at this point.
    jobs.disposeAll()
    jobQueue.update(CancelAll)
    activity?.lifecycle?.removeObserver(this)
    mainHandler.removeCallbacksAndMessages(null)
    activity = null
  }

  override fun onResume(
    owner: LifecycleOwner
  ) {
    // After coming back from the ARCore availability check, continue installation checks
    if (startupState.run {
        // Only the gap between the availability check and the install request triggers an install;
        // other resumes do nothing.
        availabilityChecked && !installChecked
      }) {
      startupState.requestInstall()
      return
    }
  }

  companion object DeepLinkHelper {
    /**
     * Look for Long value corresponding to named
     * key in data or return null if nothing or
     * unparsable value found.
     */
    private fun getLongParam(
      deepLinkUri: String,
      key: String
    ): Long? = getParam(deepLinkUri, key)
      ?.let {
        try {
          it.toLong()
        } catch (numberFormatException: NumberFormatException) {
          null
        }
      }

    /**
     * Get the deep link type by trying to match with [DeepLinkType.values]' [DeepLinkType.uriValue].
     *
     * @return [DeepLinkType.NOT_RECOGNIZED] if uri is unintelligible.
     */
    fun getDeepLinkType(
      deepLinkUri: String
    ): DeepLinkType {
      val deepLinkParam = getParam(deepLinkUri, "deepLinkType")
      return if (deepLinkParam.isNullOrEmpty()) {
        DeepLinkType.NOT_RECOGNIZED
      } else {
        DeepLinkType.values().firstOrNull {
          deepLinkParam.equals(it.uriValue, true)
        } ?: DeepLinkType.NOT_RECOGNIZED
      }
    }

    /**
     * Look for String value corresponding to named
     * key in data or return null if nothing found.
     */
    fun getParam(
      deepLinkUri: String,
      key: String
    ): String? {
      val keyIndex = deepLinkUri.indexOf(key)
      if (keyIndex == -1) {
        return null
      }
      // Skips the key and one separator character; "a=1&b=2" with key "b" starts at "2". Matching
      // is by substring, so a key contained in another key's name can match first.
      val beginningIndex = key.length + keyIndex + 1

      val target = deepLinkUri.substring(
        beginningIndex
      )
      // Returns the value up to the next '&'; a value at the end of the link runs to the string
      // end.
      return target.split("&".toRegex())
        .dropLastWhile { it.isEmpty() }
        .firstOrNull()
    }

    /**
     * Opens the app on the screen matching its start mode, or hands over
     * to the automatic tester when there is one.
     */
    fun openLink(
      context: Activity
    ) {
      if (TalrerelApplication.hasAutomaticTester()) {
        val automaticTester = TalrerelApplication.automaticTester
        automaticTester!!.attach(context)
        return
      }
      // Passing no link means only CONFIGURATOR or HOME can result here, so context must be
      // non-null.
      when (val startMode = getStartMode(context, null)) {
        StartMode.CONFIGURATOR -> {
          // Load existing configuration
          val visualizationMode =
            DataLayerManager.instance!!.catalogs.findCatalog(false)
              ?.let(ProjectLoader::visualizationModeOf)
              ?: Mode3d.VIEWER
          ConfigurationSession().apply {
            changeType = ConfigurationSession.ChangeKind
            .CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
            mode3d = visualizationMode
          }
            .also(ConfiguratorLoader::persist)
        }
        StartMode.DEEP_LINK_NO_PERMISSION,
        StartMode.DEEP_LINK_WITH_PERMISSION, StartMode.HOME ->
          HomeActivityBase.homeIntent(context)
            .apply {
              // Clears activities above home so the deep link or splash does not stay in the back
              // stack.
              flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
              LinkActivity.addInternalOpeningFlags(context, this)
            }
            .also(context::startActivity)
        else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
      }
    }

    /**
     * Determines what should be done to open the app, considering settings.
     *
     * @param context   A valid activity context.
     * @param deepLinkUri  Non-null to designate a deep link opening.
     */
    fun getStartMode(context: Context?, deepLinkUri: String?): StartMode {
      return if (deepLinkUri != null) {
        when (getDeepLinkType(deepLinkUri)) {
          DeepLinkType.FURNITURE_OPENING -> StartMode.DEEP_LINK_WITH_PERMISSION
          else -> StartMode.DEEP_LINK_NO_PERMISSION
        }
      } else {
        // Context is required whenever no deep link is given; a null here throws.
        if (context!!.resources.getBoolean(R.bool.no_app_navigation)) {
          StartMode.CONFIGURATOR
        } else {
          StartMode.HOME
        }
      }
    }
  }

  fun loadFurniture(
    catalogId: Long,
    furnitureId: Long?,
    furnitureRef: String?
  ): Single<Furniture> =
    if (furnitureId == null && furnitureRef == null) {
      // Thrown at call time, before any stream is built, not delivered through the Single.
      throw IllegalArgumentException(
        "Cannot get furniture without info"
      )
    } else {
      val wrongLink =
        activity?.getFlavorString(R.string.error_wrong_link) ?: "Wrong link"

      Flowable.create(
        CatalogByIdSource<Catalog>(DataLayerManager.instance!!.catalogs, catalogId),
        BackpressureStrategy.BUFFER
      )
        .subscribeOn(Schedulers.computation())
        .switchIfEmpty(CatalogNotFoundPublisher(wrongLink, catalogId))
        .flatMap(
          FurnitureLoader(furnitureId, furnitureRef),
          false,
          Flowable.bufferSize(),
          Flowable.bufferSize()
        )
        .switchIfEmpty(
          FurnitureNotFoundSource<Furniture>(furnitureId, furnitureRef, wrongLink)
        )
        .singleOrError()
        .observeOn(AndroidSchedulers.mainThread())
    }

  /**
   * Eventually, open this activity.
   */
  fun dispatchOpening() {
    // Called from several independent callbacks; it only proceeds when every condition below is
    // met, and each completion calls it again.
    activity?.also { activity ->
      // Gate until all independent checks resolve
      if (
        isReady && deepLinkReceived
          && startupState.installChecked
      ) {
        // First pass runs the permission checks; onChecksPassed re-enters with this set.
        if (startChecksPassed) {
          // Checks that may have failed the activity
          if (activity.resources.getBoolean(R.bool.ar_required_for_app_start)
            && !AppPreferences.getAvailableModes(activity)
            .contains(Mode3d.AR)
          ) {
            Toast.makeText(
              activity,
              R.string.ar_required_cannot_start,
              Toast.LENGTH_LONG
            ).show()
            activity.finish()
            return
          }

          // Deep link setup and part of error handling
          AppPreferences.also {
            // Cleared before acting so the same link is not replayed after a later restart.
            it.setString(activity, "DEEP_LINK_URI", "")
            it.setBoolean(activity, "DEEP_LINK_RECEIVED", false)
          }

          // A stored or received link takes priority over a plain app start.
          deepLinkUri?.also { link ->
            this@AppOpeningManager.activity?.also { activity ->
              when (DeepLinkHelper.getDeepLinkType(link)) {
                DeepLinkType.NOT_RECOGNIZED ->
                  showError(
                    AppException(activity.getFlavorString(R.string.error_wrong_link))
                  )
                DeepLinkType.CATEGORY_OPENING -> {
                  val categoryId = DeepLinkHelper.getLongParam(
                    link, "categoryId"
                  )
                  if (categoryId == null) {
                    showError(
                      AppException(activity.getFlavorString(R.string.error_wrong_link))
                    )
                  } else {
                    jobs.replaceWith(
                      "AndroidConfiguratorOpener",
                      CategoryLoader(this, categoryId)
                    )
                  }
                }
                DeepLinkType.DATASHEET_OPENING -> {
                  val catalogId =
                    DeepLinkHelper.getLongParam(link, "catalogId")
                  val furnitureId =
                    DeepLinkHelper.getLongParam(link, "furnitureId")
                  val furnitureRef =
                    DeepLinkHelper.getParam(link, "furnitureRef")

                  if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                    showError(
                      AppException(
                        activity.getFlavorString(R.string.error_wrong_link)
                      )
                    )
                  } else {
                    jobs.replaceWith(
                      "AndroidConfiguratorOpener",
                      HelpPageFetcher(
                        this,
                        loadFurniture(catalogId, furnitureId, furnitureRef)
                      )
                    )
                  }
                }
                DeepLinkType.FURNITURE_OPENING -> {
                  val catalogId =
                    DeepLinkHelper.getLongParam(link, "catalogId")
                  val furnitureId =
                    DeepLinkHelper.getLongParam(link, "furnitureId")
                  val furnitureRef =
                    DeepLinkHelper.getParam(link, "furnitureRef")

                  if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                    showError(
                      AppException(
                        activity.getFlavorString(R.string.error_wrong_link)
                      )
                    )
                  } else {
                    // Stored even when absent, as "", so a token from an earlier link is
                    // overwritten.
                    AppPreferences.setString(
                      activity,
                      "EXTERNAL_TOKEN_ID",
                      DeepLinkHelper.getParam(
                        link,
                        "external_token_id"
                      ) ?: ""
                    )
                    // Same key as the other openers, so a new opening replaces any job still
                    // running.
                    jobs.replaceWith(
                      "AndroidConfiguratorOpener",
                      FurnitureSingleSupplier(
                        this,
                        loadFurniture(catalogId, furnitureId, furnitureRef)
                      )
                    )
                  }
                }
                DeepLinkType.HOME_OPENING ->
                  if (activity.resources.getBoolean(R.bool.no_app_navigation)) {
                    showError(
                      AppException(activity.getFlavorString(R.string.error_wrong_link))
                    )
                  } else {
                    DeepLinkHelper.openLink(activity)
                  }
              }
            }
          } ?: run {
            when (openingOrigin) {
              OpeningOrigin.APP_START ->
                this@AppOpeningManager.activity?.also { activity ->
                  if (BugReportHelper.reportEnabled) {
                    BugReportHelper.reportPendingErrors(
                      jobs,
                      CloseErrorAction,
                      null,
                      activity
                    )
                  } else {
                    Analytics.general.send(EventAction.START)
                    StartCountIncrementer.invoke(
                      DataLayerManager.instance!!
                        .get(DataLayerManager.DataLayerType.PREFERENCES) as PreferencesData
                    )
                    DeepLinkHelper.openLink(activity)

                    // Override transition animation to make it flow between splash screen and next screen.
                    activity.overridePendingTransition(
                      android.R.anim.fade_in, android.R.anim.fade_out
                    )

                    // Close activity only when not running test sequences
                    if (!TalrerelApplication.hasAutomaticTester()) {
                      activity.finish()
                    }
                  }
                }
              // Opened from a link but none resolved: the Branch error is shown if any, otherwise
              // a generic one.
              OpeningOrigin.DEEP_LINK ->
                deepLinkError?.also(this@AppOpeningManager::showError)
                  ?: showError(
                    NullPointerException("No deep link to open ! ")
                  )
            }
          }
        } else {
          val onChecksPassed = {
            startChecksPassed = true
            dispatchOpening()
          }
          when (DeepLinkHelper.getStartMode(
            activity, deepLinkUri
          )) {
            StartMode.CONFIGURATOR,
            StartMode.DEEP_LINK_WITH_PERMISSION ->
              if (PermissionHelper.requestCameraPermission(activity) {}) {
                onChecksPassed()
              }
            StartMode.DEEP_LINK_NO_PERMISSION, StartMode.HOME ->
              onChecksPassed()
          }
        }
      }
    }
  }

  /**
   * Records the deep link outcome, then tries to open the app.
   *
   * @param link  Deep link to open, null when none was received.
   * @param error  Error met while receiving the deep link, if any.
   */
  fun onDeepLinkTimeout(
    link: String?,
    error: Throwable? = null
  ) {
    // Stops the timeout so it cannot fire a second time after a real answer.
    jobQueue.cancel(
      "DEEP_LINK_TIMEOUT_JOB"
    )
    deepLinkReceived = true
    // A null link keeps any link restored from preferences.
    deepLinkUri = link ?: deepLinkUri
    deepLinkError = error

    // Preserve in case of process death
    activity?.also { activity ->
      AppPreferences.also {
        // Stores "" instead of null, which start reads back as no link.
        it.setString(
          activity,
          "DEEP_LINK_URI",
          link ?: ""
        )
        it.setBoolean(
          activity,
          "DEEP_LINK_RECEIVED",
          deepLinkReceived
        )
      }
    }
    dispatchOpening()
  }

  fun showError(
    error: Throwable
  ) {
    // Reported silently before the activity is finished, so the error is kept even if the toast
    // never shows.
    CrashReport(
      CrashReport.ReportType.SILENT, error, null
    ).report
      .report()
    if (activity != null) {
      activity?.also { activity ->
        activity.runOnUiThread(
          ErrorToastRunnable(activity, error)
        )
        // Any error ends the opening activity.
        activity.finish()
      }
    }
  }
}
