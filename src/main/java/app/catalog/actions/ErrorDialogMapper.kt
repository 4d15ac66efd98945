/*
 * Turns a thrown error into the ErrorReport of a displayed CrashReport. It chooses the user
 * message from flavor string resources by error type and switches reporting off for most known
 * types. Branches are tested in order, so an error that matches several types gets the first
 * match.
 */
@file:JvmName("ErrorDialogMapper")

package app.catalog.actions

import android.content.Context
import app.configurator3.getFlavorString
import app.crash.report.CrashReport
import app.crash.report.CrashReport.ErrorReport
import app.errors.AppException
import app.errors.CauseOnlyException
import app.errors.ExactException
import app.errors.MessageException
import app.errors.SimpleException
import app.errors.TypedException
import app.errors.WrappedException
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import java.net.UnknownHostException

/**
 * The report is configured in place through also, and then its report field is returned. An error
 * that matches no branch gets the generic message.
 */
fun toErrorState(error: Throwable, context: Context): ErrorReport = CrashReport(CrashReport.ReportType.DISPLAYED, error, null).also { report ->
    when {
        error is AppException -> report.apply {
            // Retryable errors show the cache message. Otherwise reporting and stack printing are
            // switched off while the message is built, and the message includes error.errorCode.
            withMessage(when (error.retryable) {
                true -> context.getFlavorString(R.string.sentence_error_cache)
                else -> {
                    withoutReporting()
                    report.report.printStack = false
                    context.getFlavorString(R.string.sentence_auto_retry, error.errorCode)
                }
            })
        }
        // Only reporting is switched off here; no message is set.
        error is BadVersionException -> report.apply {
            withoutReporting()
        }
        error is SimpleException -> report.apply {
            withoutReporting()
            withMessage(context.getFlavorString(R.string.error_server))
        }
        error is WrappedException -> report.apply {
            withoutReporting()
            withMessage(context.getFlavorString(R.string.sentence_error_403))
        }
        // Both types share the check-connection message.
        error is MessageException || error is UnknownHostException -> report.apply {
            withoutReporting()
            withMessage(context.getFlavorString(R.string.check_connection_and_retry))
        }
        error is ExactException -> report.apply {
            withoutReporting()
            withMessage(context.getFlavorString(R.string.error_not_enough_space))
        }
        // Unlike its neighbours, this branch never calls withoutReporting.
        error is CauseOnlyException -> report.apply {
            withMessage(context.getFlavorString(R.string.error_server))
        }
        error is TypedException -> report.apply {
            withoutReporting()
            withMessage(context.getFlavorString(R.string.sentence_fail_login))
        }
        else -> report.apply {
            withMessage(context.getFlavorString(R.string.error_generic))
        }
    }
}.report
