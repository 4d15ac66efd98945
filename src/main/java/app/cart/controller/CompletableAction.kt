/*
 * When invoked, subscribes the given Completable with results delivered on the main thread, and
 * returns its Disposable for the controller's SubscriptionBag.
 */
package app.cart.controller

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

class CompletableAction(val controller: CartController, val completable: Completable) : () -> Disposable {
    override fun invoke(): Disposable {
        return completable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClearListAction(ClearListTask(this)), ProjectErrorReporter(ClearListTask(this)))
    }
}
