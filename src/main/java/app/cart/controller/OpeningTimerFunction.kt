package app.cart.controller

import io.reactivex.rxjava3.core.Completable
import java.util.concurrent.TimeUnit

/**
 * Waits 500 ms, then opens the pending link.
 */
class OpeningTimerFunction(
    val owner: OwnerHolder
):Function0<Any> {
    /**
     * Returns the Disposable, which the caller can use to cancel the pending open.
     */
    override fun invoke(): Any =
        Completable.timer(
            500L, TimeUnit.MILLISECONDS
        ).subscribe(
            DelayedOpeningAction(
                this
            )
        )
}
