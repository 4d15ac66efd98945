/*
 * Shows a DISPLAYED error report through the step's application. The report carries a
 * CauseException built from the model's ERROR_MASK_CREATION text together with the received
 * throwable.
 */
package app.dorraren

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import app.crash.report.CrashReport
import app.errors.CauseException

class MaskCreationErrorHandler(private val coroutine: LinesCollectStep) :
    ((Throwable) -> Unit) {

    override fun invoke(error: Throwable) {
        coroutine.app.showError(
            CrashReport.ErrorReport(
                CrashReport.ReportType.DISPLAYED,
                CauseException(
                    Model.instance().text(Strings.ERROR_MASK_CREATION),
                    error
                )
            )
        )
    }
}
