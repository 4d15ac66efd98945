/*
 * Error consumer shared through a single instance: each item is cast to Throwable and wrapped in a
 * silent ErrorReport.
 */
package app.cart.controller

import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import io.reactivex.rxjava3.functions.Consumer

/**
 * Builds a silent report for each stream error and does not rethrow it.
 */
internal class CartClearErrorConsumer<T> : Consumer<T> {
  override fun accept(throwable: T) {
    // The cast throws if the item is not a Throwable.
    throwable as Throwable
    ErrorReport(ReportType.SILENT, throwable)
  }

  companion object {
    /**
     * Typed for Any? so the one instance fits as the error consumer of any stream.
     */
    val instance = CartClearErrorConsumer<Any?>()
  }
}
