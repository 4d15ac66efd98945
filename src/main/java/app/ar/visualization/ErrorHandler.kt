/*
 * Shows a model operation's failure to the user by wrapping the exception in a displayed crash
 * report with the generic error message. The report goes to the owning fragment's activity
 * interface, which must be non-null.
 */
package app.ar.visualization

import app.command.ModelUtils
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R

internal class ErrorHandler(private val owner: ArVisualizationFragment) : ModelUtils.ErrorCallback {
    override fun onError(e: Exception) {
        val activityInterface = owner.activityInterface!!
        val crash = CrashReport(CrashReport.ReportType.DISPLAYED, e, null)
        crash.withMessage(owner.getString(R.string.error_generic))
        activityInterface.showError(crash.report)
    }
}
