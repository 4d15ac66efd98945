/*
 * Adds bookmarks for the given ids through the products controller and sends the outcome to onDone
 * or onError; invoking it subscribes and returns the Disposable.
 */
package app.catalog.actions

import app.controller2.AppController as Controller
import io.reactivex.rxjava3.disposables.Disposable

class AddBookmarksAction(val ids: ArrayList<Long>, val onDone: (Boolean) -> Unit,
                          val onError: (Throwable) -> Unit) : () -> Disposable{
    override operator fun invoke(): Disposable {
        return Controller.products().addBookmarks(ids)
            .subscribe(ShowSuccessRunnable(this), AddProductsErrorConsumer(this))
    }

}
