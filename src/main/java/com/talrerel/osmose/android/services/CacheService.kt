/*
 * Runs a bound Android service that downloads the local cache in stages: API endpoints one after
 * another, then a post-process pass, then document files. Bound screens drive it through the
 * binder to start, pause or log out, and they read progress from it; progress and errors come back
 * through one registered ICacheServiceCallback and a SyncNotification. The flags nextEndpoint,
 * hasApiStep, postProcessing, inPostProcess and usesDocumentsStep are shared by every step, and
 * startDownload reads them with the stored configuration state to choose where to resume. Each
 * piece of work is registered on a TaskRegistry so that stopDownload and onDownloadFailure can
 * drop it. Failures go through onDownloadFailure, which deletes the partial endpoint data and
 * restarts at once up to three times. After that it schedules counted-down retries inside a
 * ten-minute window.
 */
package com.talrerel.osmose.android.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.StatFs
import android.util.Log
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.preferences.AppPreferences
import app.crash.report.CrashReport
import app.cache.ipc.ICacheService
import app.cache.ipc.ICacheServiceCallback
import app.cache.callbacks.DownloadCompleteConsumer
import app.cache.callbacks.DownloadContext
import app.cache.callbacks.DownloadErrorConsumer
import app.cache.callbacks.ErrorNotifier
import app.cache.callbacks.FullDownloadContext
import app.cache.callbacks.FullDownloadResultFunction
import app.cache.callbacks.NextEndpointAction
import app.cache.callbacks.ProgressConsumer
import lib.app.main.android.account.UserAccounts
import app.api.ApiRequests
import lib.app.main.android.api.ApiSession
import lib.app.main.android.api.CurrentDateSource
import lib.app.main.android.api.DateCheck
import lib.app.main.android.api.DateParser
import lib.app.main.android.api.RemovedDataCall
import lib.app.main.android.api.UpdatedDataCall
import app.catalog.actions.toErrorState
import lib.app.main.android.sync.SyncNotification
import app.core.common.data.database.DatabaseModule
import app.cache.tables2.CacheTable as EntityCache
import lib.app.main.core.data.cache.tables.DataState
import lib.app.main.core.data.cache.tables.IdsOnSubscribe
import app.data.cached.DataLayerManager
import app.datalayer.cached.ProductDataSubscriber
import lib.app.main.core.files.mode.DownloadMode
import lib.app.main.core.sync.analytics.Analytics
import lib.app.main.core.sync.download.ApiInfo
import app.api.calls.DownloadEndpoints as CacheDownloader
import app.api.calls.ProgressListener as DownloadCallback
import app.api.calls.DownloadProgressListener as DownloadListener
import app.api.calls.DownloadState
import lib.app.main.core.sync.download.PairZipper
import app.api.calls.RemovalFunction as RemoveCachedEntities
import app.crash.report.ReportHandler as ErrorListener
import lib.app.main.core.sync.exceptions.AccessDeniedException
import lib.app.main.core.sync.exceptions.CorruptedCacheException
import lib.app.main.core.sync.exceptions.HttpException
import lib.app.main.core.sync.exceptions.InvalidDataException
import lib.app.main.core.sync.exceptions.NotEnoughSpaceException
import lib.app.main.core.sync.exceptions.RetryException
import lib.app.main.core.sync.exceptions.Throwables
import lib.app.main.core.sync.tasks.CoroutineTasks
import app.configurator2.CallbackSubmitter as DownloadFutureMapper
import app.configurator2.ConfiguratorRefreshMapper as DownloadTaskMapper
import app.configurator2.RetryWithDelay as ErrorTriage
import app.configurator2.Downloader
import app.configurator2.RxUtils as ListTransformers
import lib.app.main.core.sync.tasks.TaskRegistry
import app.common.Pair2 as Pair
import app.common.function.Callback
import java.math.BigDecimal
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Acts as its own ErrorListener through showError and as its own DownloadListener through
 * onProgress, so download helpers report straight back into this service's state.
 */
class CacheService : Service(), ErrorListener, DownloadListener {

    /**
     * Incremented only when a failure hits a running download. Once it passes 3, or when no retry
     * is possible, it returns to 0 and handling moves to the delayed countdown or an error report;
     * stopDownload also resets it.
     */
    internal var retryCount: Int = 0 // Retries counter
    /**
     * Cleared by the binder's startDownload and by stopDownload but not by retryDownload, so the
     * ten-minute window covers every automatic retry that follows a user start.
     */
    private var firstErrorTime: Long? = null // Time of the first error of a series of retries
    /**
     * True from the binder's logout() call until the registered logout task finishes; reported
     * through isLoggingOut.
     */
    internal var loggedOut = false
    /**
     * Holds one client at a time; registering a new one replaces the old one, and every call on it
     * catches RemoteException.
     */
    internal var callback: ICacheServiceCallback? = null
    /**
     * Written only through setDownloading; updateProgress and onProgress ignore events while it is
     * false.
     */
    private var isDownloading: Boolean = false
    /**
     * True when the last update came from updateProgress as a percentage, false when it came from
     * onProgress as bytes; exposed as isUsingServiceProgress.
     */
    private var synchronizing: Boolean = false
    /**
     * Shown as progress / 10 percent, so a value of 455 is displayed as "45%".
     */
    private var progress: Int = 0 // Download progression
    private var progressText: String? = null // Message that displays progress information
    private var statusText: String? = null // Message that yells at which part of the syncing process
    internal var notificationHelper: SyncNotification? = null
    /**
     * Cleared whenever setDownloading(false) runs; prepareDownloadStep dereferences it with !!, so
     * it must be set before a step is prepared.
     */
    private var downloadMode: SplashScreenActivity.SplashscreenDownloadMode? = null
    /**
     * Set when startDownload enters the API branch, cleared after post-process succeeds or after
     * failure handling; it decides whether stop and failure handling refresh the current endpoint
     * and what canAutoRetry answers.
     */
    internal var hasApiStep = false
    /**
     * While true, startApiRefresh runs startPostProcess instead of an endpoint download; cleared
     * when postProcess returns or on a failure without auto-retry.
     */
    internal var postProcessing = false
    /**
     * Set by startPostProcess and cleared by onDownloadFailure; while set, canAutoRetry answers
     * true unless hasApiStep is also set.
     */
    internal var inPostProcess = false
    /**
     * Set by downloadDocuments and cleared by every refreshEndpoint call; when set, startDownload
     * lets FORCE_UPDATE continue to the post-process or documents branches.
     */
    internal var usesDocumentsStep = false // When set to true, will only download documents. Does not handle json data
    /**
     * A non-null value makes needsDownload answer true without reading the database.
     */
    internal var nextEndpoint: APIEndpoint? = null // Next endpoint to handle
    /**
     * Stamped on each failure; startDownload drops a pending endpoint when this is more than an
     * hour old.
     */
    private var lastErrorTime: Long? = null

    /**
     * Keys for TaskRegistry registrations: FILES for the document download and LOGOUT on
     * logoutEventBus, while endpoint downloads use their APIEndpoint as key.
     */
    enum class CacheEvent {
        FILES,
        LOGOUT
    }

    /**
     * Binder handed to bound clients; every method reads or forwards to this service's fields, so
     * clients see the same state the download code writes.
     */
    private val binder = object : ICacheService.Stub() {
        @Throws(RemoteException::class)
        override fun pause(callbackStatus: Boolean) = this@CacheService.stopDownload(callbackStatus)

        // valueOf throws IllegalArgumentException for a name that is not a
        // SplashscreenDownloadMode constant.
        override fun needsDownload(downloadMode: String): Boolean {
            if (this@CacheService.nextEndpoint != null) return true
            val mode = SplashscreenDownloadMode.valueOf(downloadMode)
            val state = DatabaseModule.instance!!.configurationStore.stateFor(mode.downloadMode, false)
            return state == DataState.FILES_TO_DOWNLOAD || state == DataState.NEEDS_POST_PROCESS
        }

        @Throws(RemoteException::class)
        override fun getLastDownloadText(): String? {
            return this@CacheService.progressText
        }

        @Throws(RemoteException::class)
        override fun getStatusTitle(): String? {
            return this@CacheService.statusText
        }

        @Throws(RemoteException::class)
        override fun getServiceProgress() = this@CacheService.progress

        @Throws(RemoteException::class)
        override fun getCurrentDownloadMode() = this@CacheService.downloadMode?.name ?: ""

        @Throws(RemoteException::class)
        override fun getLastDownloadQuantity() = this@CacheService.lastProgress

        @Throws(RemoteException::class)
        override fun canAutoRetry() = this@CacheService.canAutoRetry()

        @Throws(RemoteException::class)
        override fun startDownload(downloadMode: String) {
            // Drops any pending countdown posted by retryDownload and restarts the error window,
            // so a user-started download gets its own ten minutes of automatic retries.
            mainHandler.removeCallbacksAndMessages(null)
            this@CacheService.firstErrorTime = null
            val otherMode = SplashscreenDownloadMode.valueOf(downloadMode)
            this@CacheService.startDownload(otherMode)
        }

        @Throws(RemoteException::class)
        override fun registerCallback(callback: ICacheServiceCallback) {
            this@CacheService.callback = callback
        }

        @Throws(RemoteException::class)
        override fun unregisterCallback(callback: ICacheServiceCallback) {
            // Clears the callback only when it equals the current one, so an older client cannot
            // unregister a newer one.
            if (this@CacheService.callback == callback) this@CacheService.callback = null
        }

        @Throws(RemoteException::class)
        override fun isDownloading() = this@CacheService.isDownloading

        @Throws(RemoteException::class)
        override fun isUsingServiceProgress(): Boolean {
            return this@CacheService.synchronizing
        }

        @Throws(RemoteException::class)
        override fun isLoggingOut(): Boolean = this@CacheService.loggedOut

        @Throws(RemoteException::class)
        override fun logout() {
            val currentTimeMillis = System.currentTimeMillis()
            this@CacheService.loggedOut = true
            // The work runs in the task registered under LOGOUT; the Completable has no scheduler
            // of its own, so the deletion of the whole database and of the user runs on the thread
            // that subscribes.
            logoutEventBus.register(CacheEvent.LOGOUT) {
                Completable.fromAction { this@CacheService.refreshEndpoint(null, true) }
                    .subscribe {
                        this@CacheService.loggedOut = false
                        // Elapsed time is measured from the logout() call, so it includes any wait
                        // before the registered task ran.
                        Log.d(TAG, "Logged out in " + (System.currentTimeMillis() - currentTimeMillis) + " ms")
                        // The bound screens reset their logout state once it is done.
                        try {
                            this@CacheService.callback?.onFinished()
                        } catch (ignored: RemoteException) {
                        }
                    }
            }
        }
    }
    /**
     * Holds the current download work keyed by endpoint or FILES; stopDownload and
     * onDownloadFailure clear it before any restart.
     */
    private val eventBus = TaskRegistry()
    private val logoutEventBus = TaskRegistry()
    /**
     * Runs post-process coroutines on the main scope; jobs are cancelled on stop and failure, and
     * the scope itself is cancelled only in onDestroy.
     */
    private val downloadScope = CoroutineTasks(MainScope())
    /**
     * Carries the one-second retry countdown; removeCallbacksAndMessages(null) on this handler
     * cancels a countdown in progress.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    ///////////////////
    // Service cycle //
    ///////////////////

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        notificationHelper = SyncNotification(this)
        super.onCreate()
        Log.d(TAG, "Service created")
    }

    override fun onDestroy() {
        Log.d(TAG, "Service destroyed")
        // A download still running while the REQUIRED state is EMPTY counts as an error, so
        // stopDownload wipes the database and the stored user.
        val hasError = this.isDownloading && DatabaseModule.instance!!.configurationStore.stateFor(DownloadMode.REQUIRED, true) == DataState.EMPTY
        stopDownload(hasError)
        logoutEventBus.clear()
        downloadScope.scope.cancel()
        super.onDestroy()
    }

    /**
     * Same teardown as onDestroy but the coroutine scope stays alive, so later downloads can still
     * launch post-process jobs.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d(TAG, "Service task removed")
        val hasError = isDownloading && DatabaseModule.instance!!.configurationStore.stateFor(DownloadMode.REQUIRED, true) == DataState.EMPTY
        stopDownload(hasError)
        logoutEventBus.clear()
        super.onTaskRemoved(rootIntent)
    }

    private fun canAutoRetry(): Boolean {
        // hasApiStep is checked first: during the API step retry depends on the FULL_DOWNLOAD
        // preference or cached JSON, while post-process and document downloads always allow it.
        return when {
            hasApiStep -> AppPreferences.getBoolean(this, "FULL_DOWNLOAD") || Model.controller().isCachedJsonEnabled
            inPostProcess || isDownloading -> true
            else -> false
        }
    }

    /**
     * 3 is the value of Service.START_REDELIVER_INTENT.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = 3

    ////////////////
    // Sync logic //
    ////////////////

    internal fun setDownloading(isDownloading: Boolean) {
        this.isDownloading = isDownloading
        // Clearing the flag also forgets the mode, so callers that still need it must read
        // downloadMode first, as onDownloadFailure does.
        if (!isDownloading) downloadMode = null
    }

    //region -------------------------------------------- Downloading -----------------------------------------------------------

    // Start the download and refresh the endpoint
    private fun startDownload(downloadMode: SplashscreenDownloadMode) {
        setDownloading(true)
        this.downloadMode = downloadMode

        // The stored state picks the branch; for example state NEEDS_POST_PROCESS with a
        // non-FORCE_UPDATE mode resumes at post-process, and OK goes straight to documents.
        val needConfigurationState = DatabaseModule.instance!!.configurationStore.stateFor(downloadMode.downloadMode, false)

        // FORCE_UPDATE skips the post-process and documents branches and refetches the API, unless
        // the documents step has already begun.
        val authorizeDownload = usesDocumentsStep || downloadMode != SplashscreenDownloadMode.FORCE_UPDATE
        when {
            authorizeDownload && needConfigurationState == DataState.NEEDS_POST_PROCESS -> {
                postProcessing = true
                nextEndpoint = null
                startApiRefresh(downloadMode)
            }
            authorizeDownload && (needConfigurationState == DataState.FILES_TO_DOWNLOAD || needConfigurationState == DataState.OK) -> {
                downloadDocuments(downloadMode)
            }
            else -> {
                // Clearing the saved document size makes the next documents step treat its total
                // as a fresh start.
                AppPreferences.setDownloadSizeId(0L)
                updateProgress(true, 0)
                hasApiStep = true

                if (nextEndpoint != null && lastErrorTime != null) { // Reset on heavy failures
                    val now = System.currentTimeMillis()
                    // For example, a pending endpoint whose last error was 61 minutes ago is
                    // dropped, the whole database is deleted while the user is kept, and the
                    // download restarts at the first endpoint.
                    if (now - lastErrorTime!! > 1000 * 60 * 60) {
                        nextEndpoint = null
                        refreshEndpoint(null, false)
                    }
                }
                lastErrorTime = null

                startApiRefresh(downloadMode)
            }
        }
    }

    private fun downloadDocuments(downloadMode: SplashscreenDownloadMode) {
        nextEndpoint = null
        lastErrorTime = null
        usesDocumentsStep = true
        Model.files().clearFileCache()
        val selectedMode = downloadMode.downloadMode
        val downloadCallback = DownloadCallback(this)
        val repository = DataLayerManager.instance!!.documents
        // Reads the first column of the first row as the total size, or 0 when the query returns
        // no row.
        val totalSize = repository.manager.storage.catalogView().filterActions()
            .applyFilters(repository.fileTypesFor(selectedMode), repository.extraFileTypesFor(selectedMode))
            .use { cursor -> if (cursor.moveToNext()) cursor.getLong(0) else 0L }
        // Products are emitted on the computation scheduler; toList gathers them all before they
        // are flattened and mapped to download tasks, one per item.
        val documents = Flowable.create(ProductDataSubscriber<Any>(repository, selectedMode), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
        val tasks = documents.toList()
            .toFlowable()
            .compose(ListTransformers.ListFlattenTransformer())
            .map(DownloadTaskMapper)
            .onBackpressureBuffer()
            .map(DownloadFutureMapper(downloadCallback))
        // first is the queried total size, second is the stream that waits on every submitted
        // task.
        val downloadPair = Pair(totalSize, Downloader.waitForFutures(tasks, false))
        // documentSize never shrinks during a run; the percentage is then scaled into the
        // documents range and capped at it. For example, 50 of 200 bytes with progressRange 400
        // gives 25 * 400 / 100 = 100, and a zero size gives 0 without dividing.
        DownloadState.documentSize = Math.max(downloadPair.first, DownloadState.documentSize)
        println("DownloadState : " + "Set the document size to " + DownloadState.documentSize)
        DownloadState.progress = Math.min(
            if (DownloadState.documentSize == 0L) 0.0
            else DownloadState.downloadedBytes * 100.0 / DownloadState.documentSize.toDouble() * DownloadState.progressRange / 100,
            DownloadState.progressRange.toDouble()
        ).toInt()
        val totalImageDocumentsSizeBytes = downloadPair.first
        val path = Model.files().directoryFor(DirectoryType.CACHE)
        val statfs = StatFs(path)
        // Free space is available blocks times block size in the cache directory; a shortfall goes
        // through onDownloadFailure as NotEnoughSpaceException, which it treats as fatal.
        val availableBytes = statfs.availableBlocksLong * statfs.blockSizeLong
        if (availableBytes < totalImageDocumentsSizeBytes) {
            val message = "Needed $totalImageDocumentsSizeBytes bytes"
            onDownloadFailure(NotEnoughSpaceException(message))
            return
        }

        // Keeps the larger of the current total and the total saved by an earlier run, so their
        // difference counts as already downloaded. For example, a saved total of 500 and a current
        // total of 200 give 300 downloaded.
        val maxTotalSize =
            Math.max(totalImageDocumentsSizeBytes, AppPreferences.preferences.getLong("DOWNLOAD_SIZE_ID", 0L))
        val cachedDownloadedAmount = Math.max(0L, maxTotalSize - totalImageDocumentsSizeBytes)
        val progressText = prepareDownloadStep(maxTotalSize, cachedDownloadedAmount)
        val downloadedDocuments = Math.max(
            0L,
            maxTotalSize - downloadPair.first
        ) // Already downloaded documents. 0 if never downloaded anything
        // On a first start the total is saved for later resumes and Downloader.activeIds is
        // emptied.
        if (downloadedDocuments <= 0) { // Reset if file download has never started
            AppPreferences.setDownloadSizeId(maxTotalSize)
            Downloader.activeIds.clear()
        }
        // In estimated mode, set just above by prepareDownloadStep, byte progress is not reported
        // here.
        if (maxTotalSize > 0 && !DownloadState.downloadIsDocumentsMode) {
            onProgress(
                downloadedDocuments,
                maxTotalSize,
                progressText
            )
        }
        val download = FullDownloadContext(this)
        eventBus.register(
            CacheEvent.FILES
        ) {
            // Document work starts only when the FILES task runs; results are fetched on the io
            // scheduler and completion or errors are handled by the consumers built on the same
            // FullDownloadContext.
            downloadPair.second
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { Log.d(TAG, "Downloading documents...") }
                .flatMap(FullDownloadResultFunction(download))
                .subscribe(DownloadCompleteConsumer(download), DownloadErrorConsumer(download))
        }
    }

    internal fun startPostProcess(downloadMode: SplashscreenDownloadMode) {
        inPostProcess = true
        postProcessing = true

        Log.d(TAG, "Starting post process...")
        // On success the step flags are cleared, the returned count is passed as the progress
        // value, and the documents step follows. A failure is classified first: SILENCE outcomes
        // are dropped and any other goes to onDownloadFailure.
        downloadScope.launch(EmptyCoroutineContext) {
            try {
                val processedEndpoinds = CacheDownloader.postProcess()
                postProcessing = false
                hasApiStep = false
                updateProgress(false, processedEndpoinds)
                Log.d(TAG, "Post process finished")
                downloadDocuments(downloadMode)
            } catch (e: Throwable) {
                val outcome = ErrorTriage.classifyError(e, false, -1)
                when (outcome.first) {
                    ErrorTriage.ErrorStrategy.SILENCE -> {}
                    else -> onDownloadFailure(outcome.second as Throwable)
                }
            }
        }
    }

    // Stop the whole download process
    // With an empty cache, the stored data is deleted
    // Else, the current endpoint is refreshed if the api step was started
    internal fun stopDownload(emptyCache: Boolean) {
        // Clearing the flag first makes late progress events ignored while the work, coroutines,
        // countdown, executor and retry state are torn down.
        setDownloading(false)
        eventBus.clear()
        downloadScope.cancelJobs()
        mainHandler.removeCallbacksAndMessages(null)
        firstErrorTime = null
        Downloader.resetExecutor()
        retryCount = 0

        when {
            emptyCache -> {
                nextEndpoint = null
                postProcessing = false
            }
            // Without an empty cache, an interrupted API step has its current endpoint deleted
            // again while the user is kept, so that endpoint is fetched fresh next time.
            hasApiStep -> nextEndpoint?.let { refreshEndpoint(it, true) }
        }
        notificationHelper!!.dismiss(this, false)
        // Clears only the displayed status; step flags and nextEndpoint are left for the next
        // start.
        resetState()

        // The full wipe, including the stored user, runs last, after the notification is gone.
        if (emptyCache) refreshEndpoint(null, true)
    }

    internal fun resetState() {
        synchronizing = false
        statusText = null
        progress = 0
        progressText = null
    }

    private fun retryDownload(downloadMode: SplashscreenDownloadMode, currentStep: Int) {
        // Counts down from 10 at one call per second; for example currentStep 3 reports 7
        // remaining steps, and the restart happens on the call with currentStep 10.
        val remainingSteps = (10 - currentStep)
        val nextRetryText = StringBuilder("Automatic retry for : ")
        val step = this.nextEndpoint
        if (hasApiStep && step != null) {
            nextRetryText.append(step.name)
        } else if (inPostProcess) {
            nextRetryText.append("Post process")
        } else {
            nextRetryText.append("File download\u00b2")
        }
        val autoRetryText = nextRetryText.toString()
        if (remainingSteps == 0) {
            mainHandler.post {
                Log.d(TAG, autoRetryText)
                try {
                    callback?.onRetry()
                } catch (e: RemoteException) {
                    Analytics.tracker().logException(e, true)
                    e.printStackTrace()
                }
                // Calls the private startDownload, so firstErrorTime survives and the ten-minute
                // window keeps running.
                startDownload(downloadMode)
            }
        } else {
            val error = RetryException("Retrying error, step $currentStep")
            error.remainingSteps = remainingSteps
            notifyError(error, false)
            // Each tick sends a non-fatal RetryException carrying the remaining steps so the
            // client can show the countdown.
            mainHandler.postDelayed({ retryDownload(downloadMode, currentStep + 1) }, 1000)
        }
    }

    /**
     * @param savedDocumentSize (Optional) total amount of data to run this sync step
     * @param alreadyDownloadedDocuments (Optional) amount of documents already downloaded
     * @return the progress value of the prepared step
     */
    private fun prepareDownloadStep(
        savedDocumentSize: Long?,
        alreadyDownloadedDocuments: Long?
    ): Int {
        // Checked in order: while usesDocumentsStep is false the API phase wins even if
        // postProcessing is set. The phase constants themselves carry the endpoint or sizes, and
        // the endpoint falls back to the first in getEndpointOrder.
        val step = when {
            !usesDocumentsStep -> DownloadState.DownloadPhase.API.apply {
                nextEndpoint = this@CacheService.nextEndpoint ?: CacheDownloader.getEndpointOrder().first()
            }
            postProcessing -> DownloadState.DownloadPhase.POST_PROCESS
            else -> DownloadState.DownloadPhase.DOCUMENTS.apply {
                this.savedDocumentSize = savedDocumentSize
                this.alreadyDownloadedDocuments = alreadyDownloadedDocuments
            }
        }

        // Estimated mode applies only to a first (non-update), full download with cached JSON
        // enabled and the REQUIRED_WITH_MINIMAL_DATA mode.
        val isEstimatedModeEnabled = !(downloadMode!!.isUpdate || !AppPreferences.getBoolean(
            this,
            "FULL_DOWNLOAD"
        )) && Model.controller().isCachedJsonEnabled && downloadMode!!.downloadMode == DownloadMode.REQUIRED_WITH_MINIMAL_DATA
        DownloadState.downloadIsDocumentsMode = isEstimatedModeEnabled
        // Leaving estimated mode discards any earlier estimate so byte-based progress starts
        // clean.
        if (!isEstimatedModeEnabled) DownloadState.clearEstimation()

        when (step) {
            DownloadState.DownloadPhase.DOCUMENTS -> {
                // Documents start after every API step counted so far and carry a weight of 10;
                // the stored and already downloaded sizes seed the byte progress.
                DownloadState.stepStartProgress = (DownloadState.apiStepsBefore + DownloadState.currentSteps)
                DownloadState.stepWeight = 10
                DownloadState.documentSize = step.savedDocumentSize ?: 0L
                DownloadState.downloadedBytes = step.alreadyDownloadedDocuments ?: 0L
                DownloadState.updateProgress()
            }
            DownloadState.DownloadPhase.API -> {
                val apiStep = step.nextEndpoint
                    ?: throw IllegalArgumentException("Cannot prepare download for api step without an endpoint to start with !")

                // The API phase places the start from the position of its endpoint and resets the
                // byte counters.
                DownloadState.updateStepsBefore(apiStep)
                DownloadState.stepWeight = 0
                DownloadState.documentSize = 0L
                DownloadState.downloadedBytes = 0L
                DownloadState.updateProgress()
            }
            DownloadState.DownloadPhase.POST_PROCESS -> {
                DownloadState.stepStartProgress = (DownloadState.apiStepsBefore + DownloadState.currentSteps)
                DownloadState.stepWeight = 0
                DownloadState.documentSize = 0L
                DownloadState.downloadedBytes = 0L
                DownloadState.updateProgress()
            }
        }
        DownloadState.log("Prepare download : " + if (DownloadState.downloadIsDocumentsMode) "Use estimated mode" else "Use classic mode")
        // The flag tells computeProgress whether the documents phase applies.
        return DownloadState.computeProgress(step == DownloadState.DownloadPhase.DOCUMENTS)
    }

    /**
     * Deleting the models of the given endpoint, or the whole database if endpoint is null
     */
    internal fun refreshEndpoint(apiForRetry: APIEndpoint?, canResetUser: Boolean) {
        usesDocumentsStep = false

        Log.d(
            TAG,
            if (apiForRetry != null) "Delete current api (${apiForRetry.name})" else "Deleting full database"
        )
        // A full wipe marks the next run as a full download, which canAutoRetry and estimated mode
        // read.
        if (apiForRetry == null) AppPreferences.setBoolean(this, "FULL_DOWNLOAD", true)

        // Sync errors are reported silently, so a failed deletion does not stop the caller.
        val errorHandler = Callback<Throwable> {
            showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, it))
        }

        val shouldDeleteAllStuff = apiForRetry == null

        // An endpoint missing from apiTypesByEndpoint yields null types and no full delete, so
        // sync gets nothing to delete for it.
        val servicesToApplyOnModel = if (apiForRetry != null && CacheDownloader.apiTypesByEndpoint.containsKey(apiForRetry)) {
            DownloadState.updateStepsBefore(apiForRetry)
            CacheDownloader.apiTypesByEndpoint[apiForRetry]
        } else {
            null
        }

        DatabaseModule.instance!!.configurationStore.sync(
            shouldDeleteAllStuff,
            servicesToApplyOnModel,
            errorHandler
        )

        // The stored credentials, account and session token are dropped only on a full wipe that
        // allows it.
        if (apiForRetry == null && canResetUser) {
            Log.d(TAG, "Reseting connected user")
            AppPreferences.clearCredentials()
            UserAccounts.setUser(applicationContext, null)
            ApiSession.current!!.token = null
        }
    }

    // Refresh the api data from the current endpoint, or start the post process
    private fun startApiRefresh(downloadMode: SplashscreenDownloadMode) {
        Date.clearCache()
        var endpoint = nextEndpoint
        // Resuming an endpoint or post-process lets downloads reset the user; a first run from the
        // first endpoint does not.
        val canResetUser = endpoint != null || postProcessing
        if (postProcessing) {
            endpoint = null
        } else if (endpoint == null) {
            endpoint = CacheDownloader.getEndpointOrder()[0]
        }
        val stepProgress = prepareDownloadStep(0L, 0L)
        if (postProcessing) {
            startPostProcess(downloadMode)
            updateProgress(false, stepProgress)
        } else {
            updateProgress(false, stepProgress)
            // The API branch always has an endpoint here, since a null one was replaced by the
            // first in order.
            refreshEndpoint(downloadMode, CacheDownloader.infoOf(endpoint!!), canResetUser)
        }
    }

    internal fun refreshEndpoint(
        downloadMode: SplashscreenDownloadMode,
        nextEndpoint: ApiInfo,
        canResetUser: Boolean
    ) {
        Log.d(TAG, "Refreshing : " + nextEndpoint.apiName)
        val endpoint = nextEndpoint.endpoint
        this.nextEndpoint = endpoint
        usesDocumentsStep = false
        // The task registered under the endpoint key builds the download and subscribes to it.
        eventBus.register(endpoint) {
            val apiData = if (nextEndpoint.hasDiffCall()) {
                Log.d(TAG, "Using server diff for " + nextEndpoint.apiName)
                val date = Date.cachedDate()
                val dateFlowable = if (date != null) {
                    Flowable.just(date)
                } else {
                    // Without a cached server date, the current date is fetched when subscribed,
                    // then parsed and checked.
                    Observable.defer(CurrentDateSource(this)).map(DateParser)
                        .toFlowable(BackpressureStrategy.BUFFER).map(DateCheck)
                }
                val tables = CacheDownloader.apiTypesByEndpoint
                val tableCache = DatabaseModule.instance!!.configurationStore.getCache(tables[nextEndpoint.endpoint]!!)
                // Single.just reads the last update date once while the chain is built, and cache
                // shares that value with every subscriber.
                val lastUpdate = Single.just(DatabaseModule.instance!!.configurationStore.lastUpdateDate(tableCache.tableName)).cache()
                val cacheDatabase = DatabaseModule.instance!!.configurationStore
                val tableName = tableCache.tableName
                val ids = Single.create(IdsOnSubscribe(cacheDatabase, tableName))
                // Pairs the local ids of the table with its last update date to ask the server
                // which entities were removed.
                val data = Single.zip(ids, lastUpdate, PairZipper)
                val removeCall = nextEndpoint.endpoint.toRemoveCall()!!
                val toRemoveData = data.flatMapPublisher(RemovedDataCall(removeCall, nextEndpoint))
                val entityCache: EntityCache = DatabaseModule.instance!!.configurationStore.getCache(tables[nextEndpoint.endpoint]!!)
                val removal = toRemoveData.flatMapCompletable(RemoveCachedEntities(entityCache))
                val updatedTableCache = DatabaseModule.instance!!.configurationStore.getCache(tables[nextEndpoint.endpoint]!!)
                val lastUpdateDate =
                    Single.just(DatabaseModule.instance!!.configurationStore.lastUpdateDate(updatedTableCache.tableName)).cache()
                // Removed entities are deleted first; only then is updated data fetched from a
                // freshly read last update date.
                val wholeProcess = removal.andThen(lastUpdateDate.flatMapPublisher(UpdatedDataCall(nextEndpoint)))
                CacheDownloader.downloadApi(
                    nextEndpoint.endpoint,
                    ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null, null),
                    wholeProcess,
                    dateFlowable,
                    canResetUser,
                    true,
                    true
                ).toFlowable()
            } else {
                Log.d(TAG, "No server diff for " + nextEndpoint.apiName)
                val serviceList = ApiRequests.buildApiCalls(
                    this,
                    nextEndpoint,
                    false
                )
                // Without server diffs, every call shares the current date.
                val dateFlowable = Flowable.just(Date())
                // Only the first call gets the first-call flag and only the last gets the
                // last-call flag; with one call both are true.
                val convertedData = serviceList.mapIndexed { index, data ->
                    CacheDownloader.downloadApi(
                        nextEndpoint.endpoint,
                        data.first,
                        data.second,
                        dateFlowable,
                        canResetUser,
                        index == 0,
                        index == serviceList.size - 1
                    )
                }
                // concat runs the calls in list order, starting each only after the previous one
                // succeeds.
                Single.concat(convertedData)
            }
            val download = DownloadContext(this, nextEndpoint, downloadMode)
            // Results are handled on the main thread; errors go to ErrorNotifier and completion
            // goes to NextEndpointAction.
            apiData.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressConsumer(download), ErrorNotifier(download), NextEndpointAction(download))
        }
    }

    //endregion

    internal fun updateProgress(isStart: Boolean, progress: Int) {
        // Updates arriving after a stop or failure are ignored.
        if (isDownloading) {
            val statusTextString = this.getString(R.string.synchronization)
            synchronizing = true
            statusText = statusTextString
            this.progress = progress
            progressText = "${this.progress / 10}%"
            callback?.run {
                try {
                    onSynchronizationProgress(
                        statusTextString,
                        this@CacheService.progressText,
                        progress
                    )
                } catch (ignored: RemoteException) {
                }
            }
            // A start puts the service in the foreground and resets lastProgress; later calls
            // update the progress notification and remember the value.
            if (isStart) {
                notificationHelper!!.startForeground(this, statusTextString)
                notificationHelper!!.setForeground(true)
                lastProgress = 0
            } else {
                notificationHelper!!.showProgress(
                    this,
                    statusTextString,
                    null,
                    progress
                )
                lastProgress = progress
            }
        }
    }

    ////////////////
    // Data state //
    ////////////////

    override fun onProgress(downloaded: Long, toDownload: Long, progress: Int) {
        if (isDownloading) {
            val usingEstimatedMode = DownloadState.downloadIsDocumentsMode
            val nextStatusText =
                this.getString(R.string.synchronization)
            synchronizing = false
            this.statusText = nextStatusText
            this.progress = progress
            if (usingEstimatedMode) {
                this@CacheService.progressText = ("${this@CacheService.progress / 10}%")
            } else {
                with(StringBuilder()) {
                    // Bytes become megabytes of 1,048,576 bytes, rounded to one decimal with mode
                    // 4 (ROUND_HALF_UP), so 1,572,864 bytes shows as "1.5".
                    append(BigDecimal(downloaded / 1.048576E06).setScale(1, 4).toPlainString())
                    append(" / ")
                    append(BigDecimal(toDownload / 1.048576E06).setScale(1, 4).toPlainString())
                    append(" ")
                    append(this@CacheService.getString(R.string.megabyte))
                    this@CacheService.progressText = (toString())
                }
            }

            callback?.run {
                try {
                    onDownloadProgress(
                        nextStatusText,
                        this@CacheService.progressText,
                        progress
                    )
                } catch (ignored: RemoteException) {
                }
            }
            notificationHelper!!.showProgress(
                this,
                nextStatusText,
                this@CacheService.progressText,
                progress
            )
        }
    }

    /**
     * Reports the error, then turns the existing notification into a dismissible "download failed"
     * notification with id 1; nothing is shown when no builder exists yet.
     */
    override fun showError(error: CrashReport.ErrorReport) {
        error.report()
        val helper = notificationHelper!!
        helper.setForeground(true)
        synchronized(helper) {
            val builder = helper.builder
            if (builder != null) {
                builder.setContentTitle(this.getString(R.string.download_failed))
                    .setContentText("").setProgress(0, 0, false).setAutoCancel(true).setOngoing(false)
                val manager = helper.getNotificationManager(this)
                manager.notify(1, helper.builder!!.build())
            }
        }
    }

    /**
     * Read by the binder's getLastDownloadQuantity; written only by updateProgress.
     */
    private var lastProgress = 0

    internal fun onDownloadFailure(throwableParam: Throwable) {
        val now = System.currentTimeMillis()
        lastErrorTime = now
        eventBus.clear()
        downloadScope.cancelJobs()
        Downloader.resetExecutor()

        // The mode is saved before setDownloading(false) clears it, because retries need it.
        val localDownloadMode = downloadMode
        val throwable = Throwables.unwrap(throwableParam)
        val deleteCache = CorruptedCacheException.isCacheCorruption(throwable)
        // Decided before resetting the flags, since canAutoRetry reads hasApiStep, inPostProcess
        // and isDownloading.
        val autoRetry = canAutoRetry()

        resetState()
        val wasDownloading = isDownloading
        setDownloading(false)

        var endpointHasChangedOnError = false
        // Without auto-retry the endpoint is forgotten, so the API branch below deletes the whole
        // database while keeping the user, and the next start begins again at the first endpoint.
        if (!autoRetry) {
            endpointHasChangedOnError = nextEndpoint != null
            nextEndpoint = null
            postProcessing = false
        }

        // Cache corruption wipes everything, including the user; otherwise an API step has its
        // current endpoint's data deleted.
        if (deleteCache) {
            refreshEndpoint(null, true)
        } else if (hasApiStep) {
            refreshEndpoint(nextEndpoint, false)
            if (endpointHasChangedOnError) {
                nextEndpoint = CacheDownloader.getEndpointOrder()[0]
            }
        }

        hasApiStep = false
        inPostProcess = false

        // Failures that arrive after a stop, when nothing was downloading, only clean up.
        if (wasDownloading) {
            retryCount++
            val fatalError =
                when (throwable) {
                    is BadVersionException -> true
                    is AccessDeniedException -> true
                    is InvalidDataException -> true
                    is HttpException -> throwable.code == 404
                    is NotEnoughSpaceException -> true
                    is CorruptedCacheException -> true
                    is SQLiteConstraintException -> true
                    else -> false
                }
            // A document-step failure has no nextEndpoint, so it skips the immediate restarts and
            // goes straight to the countdown or to an error.
            val noRetryLeft = !autoRetry || fatalError ||
                    localDownloadMode == null || (nextEndpoint == null)

            // For example, a non-fatal API error with auto-retry restarts at once on failures 1 to
            // 3. The fourth starts a countdown if the first error was under ten minutes ago;
            // otherwise it reports a timeout.
            if (noRetryLeft || retryCount > 3) {
                retryCount = 0 // Reset retry counter
                if (autoRetry) {
                    // Set only once per series, so the window is measured from the first failure.
                    if (firstErrorTime == null) firstErrorTime = lastErrorTime
                    if (!fatalError) {
                        if (firstErrorTime != null && now - firstErrorTime!! < 10 * 60 * 1000) { // Less than ten minutes
                            retryDownload(localDownloadMode!!, 0)
                            throwable.printStackTrace()
                        } else {
                            val autoRetryError = RetryException("Automatic retry timeout", throwable)
                            autoRetryError.timedOut = true
                            notifyError(autoRetryError, false)
                        }
                    } else {
                        notifyError(throwable, true)
                    }
                } else {
                    notifyError(throwable, true)
                }
            } else {
                // Restarts at once with the saved mode and reports the error without telling the
                // client.
                startDownload(localDownloadMode!!)
                toErrorState(throwable, applicationContext).report()
                Log.d(TAG, "Retrying for : " + nextEndpoint?.name + " (retry no" + retryCount + ")")
            }
        }
    }

    /**
     * The throwable travels in a Bundle as Serializable; the notification is dismissed only when
     * the client accepted it. A RemoteException or a missing client falls back to the failure
     * notification.
     */
    internal fun notifyError(throwable: Throwable, isFatalError: Boolean) {
        if (callback != null) {
            try {
                val bundle = Bundle()
                bundle.putSerializable(THROWABLE_KEY, throwable)
                bundle.putBoolean(IS_FATAL_KEY, isFatalError)
                callback!!.onError(bundle)
                notificationHelper!!.dismiss(this, true)
            } catch (e: RemoteException) {
                showError(toErrorState(throwable, this))
            }
        } else {
            showError(toErrorState(throwable, this))
        }
    }

    companion object {
        const val UNUSED_ARG = 0

        /**
         * Keys of the error Bundle sent to the client by notifyError.
         */
        private const val TAG = "CacheService"
        private const val THROWABLE_KEY = "THROWABLE_KEY"
        private const val IS_FATAL_KEY = "IS_FATAL_KEY"
    }
}
