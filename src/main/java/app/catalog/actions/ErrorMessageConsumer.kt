/*
 * Turns an Rx error into an error report through toErrorState with the given context, then passes
 * the report to onError.
 */
package app.catalog.actions

import android.content.Context
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorMessageConsumer<T : Any>(
    private val onError: (CrashReport.ErrorReport) -> Unit,
    private val context: Context
) : Consumer<T> {
    override fun accept(t: T) {
        onError.invoke(toErrorState(t as Throwable, context))
    }
}
