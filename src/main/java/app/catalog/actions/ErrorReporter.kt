/*
 * Rx error consumer that passes each throwable to the owner's opening manager to be shown.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

class ErrorReporter(
    private val owner: FurnitureSingleSupplier,
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        owner.appOpeningManager.showError(e)
    }
}
