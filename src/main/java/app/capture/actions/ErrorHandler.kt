/*
 * Turns a failure of ProcessCaptureTask into a displayed error report that wraps the cause with
 * the generic error text, then closes the processing dialog. The incoming value is cast to
 * Throwable, so any other value throws ClassCastException.
 */
package app.capture.actions

import app.configuration.loading.unloading.DialogManager
import app.controller2.AppController
import app.errors.DetailedException
import app.crash.report.CrashReport
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Consumer

class ErrorHandler<T : Any>(val owner: ProcessCaptureTask) : Consumer<Any> {
    override fun accept(t: Any) {
        val throwable = t as Throwable
        val message = Model.instance().text(Strings.ERROR_GENERIC)
        AppController.appImplementation.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, DetailedException(message, throwable))
        )
        owner.view.dialogManager.closeDialog(DialogManager.DialogType.PROCESSING)
    }
}
