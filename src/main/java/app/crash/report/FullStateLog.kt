/*
 * Dumps a whole configuration session between two separator lines under a "FULL STATE LOAD"
 * banner. It logs the change mode and then the project, with the pending prefix turned off.
 */
package app.crash.report

import app.configurator.ConfigurationSession
import app.configurator3.addBanner

/**
 * Dumps full project state
 */
class FullStateLog(private val state: ConfigurationSession?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        // The separators and the banner are written even when state is null, so the block still
        // shows up, empty, in the log.
        log.add("----------------------------------------------------------------------------------------")
        addBanner(log, "FULL STATE LOAD")
        state?.let {
            log.add("Loading state with mode : ${it.changeType.debugInfo}")
            CrashReport.ReportFormatter.logProjects(log, it.project, false)
        }
        log.add("----------------------------------------------------------------------------------------")
    }
}
