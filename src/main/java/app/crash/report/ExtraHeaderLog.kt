package app.crash.report

import app.configurator3.addBanner

/**
 * Adds extra info as banner to another report part
 */
class ExtraHeaderLog(private val
                     delegate: (MutableList<String>) -> Unit) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        // The banner is added before the delegate runs, so it always sits above the wrapped part's
        // lines, even when the delegate adds nothing.
        addBanner(log, "EXTRA LOGS FOR CRASH")
        delegate.invoke(log)
    }
}
