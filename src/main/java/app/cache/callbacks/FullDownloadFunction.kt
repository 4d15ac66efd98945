/*
 * Decides whether to send the full-download event after a successful download. When the stored
 * flag is set and debug mode is off, it clears the flag and sends the event on an IO thread.
 * Either way, the result is a Single that emits true.
 */
package app.cache.callbacks

import app.api.ApiServiceProvider
import app.api.DownloadCompleteEventMapper
import app.api.ResponseSuccessCheck
import app.catalog.actions.BugReportHelper
import app.preferences.AppPreferences
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class FullDownloadFunction @JvmOverloads constructor(
    val owner: FullDownloadResultFunction
) : Function<Boolean, Single<Boolean>> {
    @Throws(Throwable::class)
    override fun apply(fullDownload: Boolean): Single<Boolean> {
        // Send the "full document download complete" signal if needed
        return if (fullDownload && !BugReportHelper.debugMode) { // => Complete download
            // Send complete download event
            AppPreferences.instance.setBoolean(
                owner.owner.service, "FULL_DOWNLOAD", false
            )

            // The preference is cleared before the request, so a failed send is not repeated on a
            // later download. Errors are reported silently and swallowed, so the chain still
            // yields true.
            ApiServiceProvider
                .getService(ApiServiceProvider.ServiceMode.DIRECT)
                .flatMap(DownloadCompleteEventMapper)
                .map(ResponseSuccessCheck)
                .ignoreElement().subscribeOn(Schedulers.io())
                .onErrorComplete(
                    SilentErrorPredicate
                )
                .toSingleDefault(true)
        } else {
            // Debug mode also lands here, so callers see success whether or not the event was
            // sent.
            Single.just(true)
        }
    }
}
