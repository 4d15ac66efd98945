/*
 * Logs a single nullable configuration by wrapping it in a one-element list and passing it to the
 * shared configuration formatter, without the pending-state prefix; null logs nothing.
 */
package app.crash.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Dumps configuration content to log
 */
class ConfigurationLog(private val configuration: Configuration?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        configuration?.let {
            CrashReport.ReportFormatter.logConfigurations(log, listOf(it), false)
        }
    }
}
