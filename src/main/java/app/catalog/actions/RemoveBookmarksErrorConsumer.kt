/*
 * Forwards an Rx error to the owning RemoveBookmarksAction's onError, casting it to Throwable.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

internal class RemoveBookmarksErrorConsumer<T : Any>(private val owner: RemoveBookmarksAction) : Consumer<T> {
    override fun accept(t: T) {
        owner.onError(t as Throwable)
    }
}
