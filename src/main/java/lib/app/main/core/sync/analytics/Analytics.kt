/*
 * Routes sync errors to AppController's reportError. logException passes handled inverted, so an
 * unhandled error is reported with the flag set to true.
 */
package lib.app.main.core.sync.analytics

import app.controller2.AppController

/**
 * Error tracking for the sync service, sent to the app's error reporting.
 */
internal object Analytics {

    fun tracker(): Tracker = Tracker

    object Tracker {
        /**
         * Reports the exception; [handled] errors are reported without being logged again.
         */
        fun logException(e: Throwable, handled: Boolean) {
            AppController.appImplementation.reportError(e, !handled)
        }
    }
}
