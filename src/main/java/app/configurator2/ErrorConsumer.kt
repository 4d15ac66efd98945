/*
 * Passes every error from the download straight to the owner's onError consumer.
 */
package app.configurator2

import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer<T>(val owner: PredefinedProjectDownload) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.onError.accept(t)
    }
}
