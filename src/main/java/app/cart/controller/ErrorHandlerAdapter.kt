package app.cart.controller

import app.crash.report.ErrorBuilder
import app.drawer.BaseActivity

class ErrorHandlerAdapter(private val receiver: BaseActivity): (ErrorBuilder.TalrerelError) -> Unit {
    /**
     * Forwards each error unchanged to the activity's onError.
     */
    override fun invoke(p1: ErrorBuilder.TalrerelError) = receiver.onError(p1)
}
