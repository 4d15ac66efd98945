/*
 * Forwards each received error to showError on the owner CategoryLoader's AppOpeningManager.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

class DeepLinkErrorHandler(private val owner: CategoryLoader) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        owner.appOpeningManager.showError(error)
    }
}
