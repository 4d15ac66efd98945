/*
 * Wraps each received error in a SILENT ErrorReport; the companion exposes one shared instance.
 */
package app.catalog.cart.photo

import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import io.reactivex.rxjava3.functions.Consumer

internal class SilentCartErrorConsumer<T : Any> : Consumer<T> {
  override fun accept(throwable: T) {
    // Anything other than a Throwable fails this cast.
    throwable as Throwable
    ErrorReport(ReportType.SILENT, throwable)
  }

  companion object {
    val instance: SilentCartErrorConsumer<Any> = SilentCartErrorConsumer()
  }
}
