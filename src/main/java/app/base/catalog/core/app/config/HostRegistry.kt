/*
 * Wraps the app controller's platform implementation as an ApplicationHost. Error handling is
 * forwarded to it, and its default download mode is exposed.
 */
package app.base.catalog.core.app.config

import app.base.catalog.core.app.errors.ApplicationHost
import app.controller2.AppController
import app.controller2.AppImplementation
import app.crash.report.CrashReport
import app.targets.loader.DataRequirement

/**
 * Gives the running application's host: the platform implementation the app controller was built
 * with.
 */
object HostRegistry {

    /**
     * A new Host is built on each call, over whatever implementation the controller holds at that
     * moment.
     */
    fun current(): Host = Host(AppController.getAppImplementation())

    class Host(private val implementation: AppImplementation) : ApplicationHost {
        /** The data a catalogue download fetches unless the user asks for all of it. */
        fun getDefaultDownloadMode(): DataRequirement = implementation.metricsStore

        // Errors go straight to the implementation's showError.
        override fun handleError(error: CrashReport.ErrorReport) = implementation.showError(error)
    }
}
