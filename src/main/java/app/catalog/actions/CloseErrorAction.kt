/*
 * Callback that hands each given ErrorReport to its own report method.
 */
package app.catalog.actions

import app.crash.report.CrashReport.ErrorReport

object CloseErrorAction : (ErrorReport) -> Unit {
    override fun invoke(error: ErrorReport) {
        error.report()
    }
}
