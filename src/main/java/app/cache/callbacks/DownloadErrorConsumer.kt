/*
 * Passes a download error to the shared classifier and reports a failure to the service unless the
 * classifier chooses silence.
 */
package app.cache.callbacks

import app.configurator2.RetryWithDelay
import io.reactivex.rxjava3.functions.Consumer

class DownloadErrorConsumer @JvmOverloads constructor(
    val owner: FullDownloadContext
) : Consumer<Throwable> {
    @Throws(Throwable::class)
    override fun accept(error: Throwable) {
        val result = RetryWithDelay.classifyError(error, true, -1)

        if (result.first != RetryWithDelay.ErrorStrategy.SILENCE) {
            owner.service
                .onDownloadFailure(result.second)
        }
    }
}
