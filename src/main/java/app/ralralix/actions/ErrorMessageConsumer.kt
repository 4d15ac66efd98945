/*
 * Turns a stream error into a displayed error report and hands it to the owner's controller. The
 * throwable's own text is replaced by the generic error string before the report is shown.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.jcbordelet.R
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorMessageConsumer(owner: CatalogListFragment) : Consumer<Any> {

    //
    // - Resources
    //

    private val owner: CatalogListFragment

    //
    // - Initialization
    //

    init {
        this.owner = owner
    }

    //
    // - Show error report
    //

    override fun accept(throwable: Any) {
        // The controller must be set when an error arrives, or this throws.
        val reportHandler = owner.controller!!
        // A non-Throwable value makes this cast fail inside the consumer.
        val report: ErrorReport = ErrorReport(ReportType.DISPLAYED, throwable as Throwable)
        report.message = owner.getString(R.string.error_generic)
        reportHandler.showError(report)
    }
}
