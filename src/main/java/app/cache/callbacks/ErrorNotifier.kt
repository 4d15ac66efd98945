/*
 * Uses the same classification as DownloadErrorConsumer, with the second argument false, and
 * reports any error that is not silenced to the service as a download failure.
 */
package app.cache.callbacks

import app.configurator2.RetryWithDelay
import io.reactivex.rxjava3.functions.Consumer

class ErrorNotifier @JvmOverloads constructor(val download: DownloadContext) :
    Consumer<Throwable> {
    override fun accept(error: Throwable) {
        val result = RetryWithDelay.classifyError(error, false, -1)


        if (result.first != RetryWithDelay.ErrorStrategy.SILENCE) {
            download.service.onDownloadFailure(result.second)
        }
    }
}
