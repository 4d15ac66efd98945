/*
 * Rx Action that calls the owner's onDone with true when run.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Action

class ShowSuccessRunnable(
    private val owner: AddBookmarksAction
) : Action {
    override fun run() {
        owner.onDone.invoke(true)
    }
}
