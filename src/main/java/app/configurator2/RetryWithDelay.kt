/*
 * Builds a retry handler for Flowables: apply maps the stream of errors through
 * RetryOnErrorFunction, which reads and updates this instance's retryCount, maxRetries and
 * delayMillis. classifyError maps an error to an ErrorStrategy and the throwable to report.
 * Interrupt and rejected-execution root causes are silenced, several recognised exception kinds
 * become ERROR, and the rest is left to the app implementation's buildErrorAction.
 */
package app.configurator2

import app.common.Pair2
import app.controller2.AppController
import app.errors.CauseUnwrapper
import app.errors.ExactException
import app.errors.SimpleException
import app.errors.TypedException
import app.errors.WrappedException
import app.errors.isExactly
import app.errors.isInteractiveError
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import java.io.InterruptedIOException
import java.util.concurrent.RejectedExecutionException

class RetryWithDelay(val logValue : String, val logOnly : Boolean) :
    Function<Flowable<Throwable>, Publisher<*>>
{
    val maxRetries = 3
    val delayMillis = 10000
    var retryCount = 0

    override fun apply(throwableFlowable : Flowable<Throwable>) : Publisher<*> =
        throwableFlowable.flatMap(RetryOnErrorFunction(this))

    enum class ErrorStrategy {
        DEBUG_LOG_AND_CONTINUE, LOG_AND_CONTINUE, ERROR, RETRY, SILENCE
    }

    companion object {
        fun classifyError(
            errorNotificationParam : Throwable,
            logOnly : Boolean, retryCount : Int)
        : Pair2<ErrorStrategy, Throwable>
        {
            val appImplementation = AppController.getAppImplementation()
            // True for a negative count or exactly 3, which equals maxRetries; with counts 1, 2
            // and 3, only the third error is flagged as the last retry.
            val isLastRetry = retryCount < 0 || retryCount == 3
            val cause = CauseUnwrapper.getRootCause(errorNotificationParam)
            // Matches the exact runtime class, so subclasses of these exceptions go to the else
            // branch.
            return when(cause.javaClass) {
                InterruptedIOException::class.java, InterruptedException::class.java,
                RejectedExecutionException::class.java ->
                {
                    System.err.println("Silenced error will print stacktrace")
                    cause.printStackTrace()
                    Pair2(ErrorStrategy.SILENCE, cause)
                }
                else ->  {
                    // wrapError receives the unwrapped root cause, and every later check and the
                    // returned throwable use the wrapped result instead.
                    val wrappedError = appImplementation.wrapError(cause, logOnly, isLastRetry)
                    when {
                        // Checks run in order and the first match wins; the interactive and
                        // WrappedException checks apply only when logOnly is false, the others
                        // either way.
                        !logOnly && isInteractiveError(wrappedError)
                            ->  Pair2(ErrorStrategy.ERROR, wrappedError)

                        !logOnly && isExactly<WrappedException>(wrappedError)
                            ->  Pair2(ErrorStrategy.ERROR, wrappedError)

                        BadVersionException.isBadVersionError(wrappedError)
                            -> Pair2(ErrorStrategy.ERROR, wrappedError)

                        ExactException.isExactly(wrappedError)
                            -> Pair2(ErrorStrategy.ERROR, wrappedError)

                        isExactly<TypedException>(wrappedError)
                            -> Pair2(ErrorStrategy.ERROR, wrappedError)

                        else
                            -> Pair2(appImplementation.buildErrorAction(
                                wrappedError, logOnly, isLastRetry), wrappedError)
                    }
                }

            }
        }

    }
}
