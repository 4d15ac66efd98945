/*
 * Turns a failure to save the mask into an error report. The localized mask creation text becomes
 * the message and the original throwable its cause. The report handler so gets a readable message
 * while keeping the underlying error attached.
 */
package app.dorraren

import app.errors.CauseException
import app.crash.report.CrashReport
import app.crash.report.ReportHandler
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

class MaskSaveErrorHandler(
    private val reportHandler: ReportHandler
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // The raw error is wrapped with the localized mask creation message and reported as
        // DISPLAYED, unlike the silent step handlers.
        val msg = Model.instance().text(Strings.ERROR_MASK_CREATION)
        val exception = CauseException(msg, error)
        val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, exception)
        reportHandler.showError(report)
    }
}
