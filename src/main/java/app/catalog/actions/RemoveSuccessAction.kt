/*
 * Completes a removal by calling the owner's onDone with false.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Action

internal class RemoveSuccessAction(private val owner: RemoveBookmarksAction) : Action {
    override fun run() {
        owner.onDone(false)
    }
}
