package app.cart.recap

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handle output Error.
 */
class ErrorEventPublisher : Consumer<Throwable> {
    /**
     * Reports the error to the app as a displayed error.
     */
    override fun accept(throwable: Throwable) {
        // Every error is shown to the user as a DISPLAYED report, and nothing is rethrown to the
        // stream.
        AppController.appImplementation.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
        )
    }

    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    companion object {
        /**
         * Singleton instance of this class.
         */
        val INSTANCE = ErrorEventPublisher()
    }
}
