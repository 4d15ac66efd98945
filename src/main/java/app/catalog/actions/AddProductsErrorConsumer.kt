/*
 * Forwards an Rx error to the owning AddBookmarksAction's onError, casting the value to Throwable.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

internal class AddProductsErrorConsumer<T : Any>(private val owner: AddBookmarksAction) : Consumer<T> {
    override fun accept(t: T) {
        owner.onError.invoke(t as Throwable)
    }
}
