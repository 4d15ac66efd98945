/*
 * Forwards errors raised while starting a download to the service's notifyError, passing true.
 */
package app.cache.callbacks

import io.reactivex.rxjava3.functions.Consumer

class ErrorHandler @JvmOverloads constructor (val owner: DownloadTask) : Consumer<Throwable> {
    override fun accept(errorCode: Throwable) {
        owner.service.notifyError(errorCode, true)
    }
}
