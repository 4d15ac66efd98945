/*
 * Starts a 500 ms timer that then runs DelayedOpeningAction. The returned Disposable lets the
 * caller cancel it before it fires.
 */
package app.cart.controller

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class OpeningTimerFunction(
    val owner: SettingsController
):Function0<Disposable> {
    override fun invoke(): Disposable =
        Completable.timer(
            500L, TimeUnit.MILLISECONDS
        ).subscribe(
            DelayedOpeningAction(
                this
            )
        )
}
