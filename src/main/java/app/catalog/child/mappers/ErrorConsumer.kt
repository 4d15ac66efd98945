package app.catalog.child.mappers

import app.crash.report.CrashReport
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import io.reactivex.rxjava3.functions.Consumer

/**
 * Lambda implementation of Rx Consumer that: reports an error to the fragment's report
 * handler as displayed.
 *
 * @property owner is the fragment that loads the furnitures.
 */
class ErrorConsumer(
    val owner: CatalogParametricItemCountOptissimeFragment
) : Consumer<Any> {

    override fun accept(t: Any) {
        // The value must be a Throwable, and the fragment's controller (its report handler) must be
        // set, or this call throws.
        val localError = t as Throwable
        owner.controller!!.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, localError)
        )
    }
}
