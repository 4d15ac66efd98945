/*
 * Downloads the entities of a PreloadSet on a shared fixed-size thread pool and reports byte
 * progress to a listener. downloadPrepared runs PrepareAndDownload, which sets the tracker's
 * total, maps each entity to a Future and waits for all of them through waitForFutures and
 * AwaitFutures on the io scheduler. Each DownloadTask fetches one document, deletes its record and
 * adds its size to the tracker, using RetryWithDelay to discard, rethrow or retry on failure. The
 * pool and the activeIds set live in the companion object and are shared by every caller.
 */
package app.configurator2

import app.project.edit.PreloadSet
import app.data.cached.DataLayerManager
import app.documents.files.DocumentDownload
import app.documents.files.DocumentFiles
import app.errors.ExactException
import app.errors.RethrownException
import com.google.common.collect.Sets
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Downloader(val toDownload: DocumentDownload) {

    interface ProgressCallback {
        fun onProgress(size: Long)
    }

    /**
     * Adds each reported size to downloadedBytes and notifies the listener only once totalBytes is
     * positive.
     */
    class ProgressTracker(val listener: Listener) : ProgressCallback {
        interface Listener {
            fun onUpdate(totalSize: Long, downloadedSize: Long)
        }

        /**
         * Set from PreloadSet.totalSize(); zero or negative suppresses every listener update.
         */
        var totalBytes: Long = 0
        /**
         * Only onProgress changes this, so a reused tracker keeps counting on top of earlier
         * downloads.
         */
        var downloadedBytes: Long = 0

        override fun onProgress(size: Long) {
            // With totalBytes 1000, reports of 300 then 200 give the listener (1000, 300) and then
            // (1000, 500).
            downloadedBytes = downloadedBytes.plus(size)
            if (totalBytes > 0) {
                listener.onUpdate(totalBytes, downloadedBytes)
            }
        }
    }

    /**
     * owner and callback are nullable only so the finally block can drop them after the run.
     */
    class DownloadTask(
        private var owner: Downloader?,
        private var callback: ProgressCallback?,
        private val reportErrors: Boolean
    ) : Runnable {
        /**
         * Counts delayed retries of this task and is passed to classifyError.
         */
        private var attempts: Int = 0

        override fun run() {
            var retry = true
            try {
                // The loop ends after a success or a discard branch; only the retry branch loops
                // again.
                while (retry) {
                    try {
                        // A document without a url skips the fetch but still has its record
                        // deleted and its size counted.
                        if (owner!!.toDownload.document.url() != null) {
                            val toDownload = owner!!.toDownload
                            DocumentFiles.downloadFile(toDownload.document, toDownload.directory, toDownload.forceDownload, true)
                        }
                        // Reached only when the download returned without throwing.
                        DataLayerManager.instance!!.documents.deleteDocument(owner!!.toDownload.dbId)
                        callback!!.onProgress(owner!!.toDownload.size)
                    } catch (e: Exception) {
                        val error = RetryWithDelay.classifyError(e, true, attempts)
                        // With reportErrors set, both continue strategies are handled as ERROR.
                        if (reportErrors && (error.first === RetryWithDelay.ErrorStrategy.DEBUG_LOG_AND_CONTINUE || error.first === RetryWithDelay.ErrorStrategy.LOG_AND_CONTINUE)) {
                            error.first = RetryWithDelay.ErrorStrategy.ERROR
                        }
                        // branches follow the declaration order of ErrorStrategy
                        when (error.first?.ordinal) {
                            // The record is discarded yet its size still counts as progress, and
                            // its id is kept in activeIds.
                            0 -> {
                                DataLayerManager.instance!!.documents.discardDocument(owner!!.toDownload.dbId)
                                callback!!.onProgress(owner!!.toDownload.size)
                                activeIds.add(owner!!.toDownload.dbId)
                            }
                            // Same as the branch above, but the id is not kept.
                            1 -> {
                                DataLayerManager.instance!!.documents.discardDocument(owner!!.toDownload.dbId)
                                callback!!.onProgress(owner!!.toDownload.size)
                            }
                            // Rethrows at once, so the task's Future fails.
                            2, 4 -> throw ExceptionHelper.wrapOrThrow(error.second)
                            else -> {
                                // Also taken for a null strategy: attempts 0, 1 and 2 each sleep
                                // and retry, and the fourth failure, with attempts at 3, rethrows.
                                if (attempts >= 3) {
                                    throw ExceptionHelper.wrapOrThrow(error.second)
                                }
                                attempts++
                                try {
                                    // The 10-second pause holds a pool thread for its whole
                                    // length.
                                    Thread.sleep(10000)
                                } catch (ex: InterruptedException) {
                                    // An interrupt, for example from shutdownNow in resetExecutor,
                                    // ends the task with a failure so it is not counted as done.
                                    Thread.currentThread().interrupt()
                                    throw ExceptionHelper.wrapOrThrow(ex)
                                }
                                // Skips retry = false, so the same document is tried again.
                                continue
                            }
                        }
                    }
                    retry = false
                }
            } finally {
                // Runs on success and on failure alike, so a finished task no longer holds the
                // Downloader or the tracker.
                owner = null
                callback = null
            }
        }
    }

    /**
     * The first update reports zero downloaded bytes unless the tracker is being reused.
     */
    class PrepareAndDownload(val downloadCallback: ProgressTracker) : Function<PreloadSet, Single<PreloadSet>> {
        override fun apply(preloadSet: PreloadSet): Single<PreloadSet> {
            downloadCallback.totalBytes = preloadSet.totalSize()
            if (downloadCallback.totalBytes > 0) {
                downloadCallback.listener.onUpdate(downloadCallback.totalBytes, downloadCallback.downloadedBytes)
            }

            // The Flowable is lazy, so the Futures are only created when waitForFutures
            // subscribes, on the io scheduler.
            val futures: Flowable<Future<*>> = Flowable.fromIterable(preloadSet.entities)
                .map(ConfiguratorRefreshMapper)
                .map(CallbackTaskMapper(this))
            return waitForFutures(futures, true).map(ValueHolderMapper(preloadSet))
        }
    }

    /**
     * Waits on each Future in list order; the first failure cancels them all, then returns false
     * for SILENCE and otherwise rethrows, wrapped in RethrownException when failOnError is set and
     * ExactException.isExactly rejects the exception.
     */
    class AwaitFutures constructor(private val failOnError: Boolean) : Function<MutableList<Future<*>>, Boolean> {
        override fun apply(result: MutableList<Future<*>>): Boolean {
            return try {
                for (dep in result) {
                    // get blocks and rethrows a task's failure wrapped in ExecutionException.
                    dep.get()
                }

                true
            } catch (e: Exception) {
                for (dep in result) {
                    // cancel(true) interrupts running tasks and has no effect on ones already
                    // complete.
                    dep.cancel(true)
                }
                val error = RetryWithDelay.classifyError(e, true, -1)
                val exception = error.second as Exception
                if (error.first != RetryWithDelay.ErrorStrategy.SILENCE) {
                    if (failOnError && !ExactException.isExactly(exception)) {
                        throw RethrownException(exception)
                    } else {
                        throw exception
                    }
                } else {
                    false
                }
            }
        }
    }

    companion object {
        /**
         * Read only when a pool is created, so a change takes effect at the next resetExecutor.
         */
        @JvmField
        var threadCount = 6

        @JvmField
        var executor: ExecutorService = Executors.newFixedThreadPool(threadCount)

        /**
         * Written concurrently from pool threads; nothing here removes ids.
         */
        @JvmField
        val activeIds: MutableSet<Long> = Sets.newConcurrentHashSet()

        fun downloadPrepared(downloadCallback: ProgressTracker, preparedData: Single<PreloadSet>): Single<PreloadSet> {
            return preparedData.subscribeOn(Schedulers.computation()).flatMap(PrepareAndDownload(downloadCallback)).observeOn(Schedulers.computation())
        }

        fun waitForFutures(futures: Flowable<Future<*>>, failOnError: Boolean): Single<Boolean> {
            // toList collects every Future before waiting on any, and io is used because get
            // blocks.
            return futures.toList().map(AwaitFutures(failOnError)).subscribeOn(Schedulers.io())
        }

        /**
         * Interrupts running downloads and starts a fresh pool; tasks still queued on the old pool
         * are cancelled.
         */
        fun resetExecutor() {
            // shutdownNow interrupts running tasks and returns queued ones that never started;
            // cancelling those Futures makes a waiting get throw instead of blocking forever.
            for (queued in executor.shutdownNow()) {
                (queued as? Future<*>)?.cancel(true)
            }
            executor = Executors.newFixedThreadPool(threadCount)
        }
    }
}
