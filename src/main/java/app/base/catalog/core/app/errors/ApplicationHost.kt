/*
 * The one error sink that catalogue code reports crash reports to.
 */
package app.base.catalog.core.app.errors

import app.crash.report.CrashReport

/**
 * What hosts the app's work and takes its errors.
 */
interface ApplicationHost {
    fun handleError(error: CrashReport.ErrorReport)
}
