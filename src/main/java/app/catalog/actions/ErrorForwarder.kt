/*
 * Forwards any stream error to the holder's opening manager, which displays it.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

internal class ErrorForwarder(private val holder: HelpPageFetcher) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        holder.openingManager.showError(throwable)
    }
}
