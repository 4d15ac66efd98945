/*
 * An RxJava error Consumer that casts the value to Throwable and shows it through the outer
 * section's activity as a SILENT error report.
 */
package app.cart.controller

import app.crash.report.CrashReport

internal class ErrorConsumer<T>(private val controller: ProjectsLoader) :
    io.reactivex.rxjava3.functions.Consumer<T> {
    override fun accept(throwable: T) {
        val activity = controller.section.outer.activity!!
        activity.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable as Throwable))
    }
}
