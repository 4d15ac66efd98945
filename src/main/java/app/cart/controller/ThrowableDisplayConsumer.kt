package app.cart.controller

import com.app.osmose.core.logic.errors.report.ErrorMode
import app.crash.report.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows a stream error to the user on the catalog controller's activity.
 */
class ThrowableDisplayConsumer(
    val host: CatalogControllerParametric
) : Consumer<Throwable> {
    
    
    override fun accept(throwable: Throwable) {
        // Throws if the controller has no activity.
        host.activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, throwable))
    }
}
