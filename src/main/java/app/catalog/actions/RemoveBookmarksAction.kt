/*
 * Removes bookmarks for the given ids through the products controller; success calls
 * onDone(false), errors go to onError, and invoking returns the Disposable.
 */
package app.catalog.actions

import app.controller2.AppController as Controller
import io.reactivex.rxjava3.disposables.Disposable

class RemoveBookmarksAction(val ids: ArrayList<Long>, val onDone: (Boolean) -> Unit,
                         val onError: (Throwable) -> Unit) : ()-> Disposable {
    override operator fun invoke(): Disposable {
        return Controller.products().removeBookmarks(ids)
            .subscribe(RemoveSuccessAction(this), RemoveBookmarksErrorConsumer(this))
    }

}
