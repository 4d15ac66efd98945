/*
 * Runs DownloadStarter on a computation thread, then on the main thread either signals a retry to
 * the remote client through StopRemoteAction or passes any error to ErrorHandler.
 */
package app.cache.callbacks

import com.talrerel.osmose.android.services.CacheService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadTask @JvmOverloads constructor(
    val service: CacheService,
    val startTime: Long
) : Function0<Any> {
    /**
     * Returns the Disposable from subscribe, so the caller can dispose it to stop delivery.
     */
    override fun invoke(): Any {
        return Completable.fromRunnable(DownloadStarter(this)) // 1. Starter
            .subscribeOn(Schedulers.computation()) // Execute in the background
            .observeOn(AndroidSchedulers.mainThread()) // Output on the main thread
            .subscribe(StopRemoteAction(this),
                ErrorHandler(this)
            ) // Completion and error handlers
    }
}
