/*
 * Decides, for each error a retried Flowable reports, whether to wait and retry, stay silent or
 * fail. It bumps the retry counter held on the shared RetryWithDelay, classifies the error, and
 * returns a publisher whose signal decides the outcome. A timer item asks for a retry, an error
 * publisher passes the cause downstream, and an empty publisher adds no signal for that error.
 */
package app.configurator2

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

internal class RetryOnErrorFunction(private val retryWithDelay :  RetryWithDelay)
    : Function<Throwable, Publisher<*>> {
    override fun apply(errorNotification : Throwable) : Publisher<*> {
        // The counter is incremented before classifying, so the first error is seen with
        // retryCount 1. With maxRetries 3, errors 1 and 2 are retried and error 3 fails. The
        // counter is never reset here, so it counts every error of this instance.
        retryWithDelay.retryCount++
        val classification = RetryWithDelay.classifyError(errorNotification,
            retryWithDelay.logOnly,
            retryWithDelay.retryCount)
        val strategy = classification.first
        val cause = classification.second
        // ERROR, and any value not listed, reaches the else branch and fails at once with the
        // cause, without any retry.
        when (strategy) {
            RetryWithDelay.ErrorStrategy.SILENCE -> {
                //Do not print error stacktrace
                //Just complete, keeping the flowable from finishing with an error
            }

            RetryWithDelay.ErrorStrategy.RETRY -> {
                if (retryWithDelay.retryCount < retryWithDelay.maxRetries) {
                    System.err.println(
                        "RetryObservable : Retry ${retryWithDelay.retryCount} in" +
                            " ${retryWithDelay.delayMillis}ms (${retryWithDelay.logValue})"
                    )
                    System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                    cause.printStackTrace()
                    // Emits one item after delayMillis, 10000 ms, which the caller takes as the
                    // signal to retry.
                    return Flowable.timer(
                        retryWithDelay.delayMillis.toLong(),
                        TimeUnit.MILLISECONDS
                    )
                } else return Flowable.error<Any>(cause)

            }

            // A null strategy is handled like the log-and-continue cases, on the same retry
            // schedule as RETRY.
            null, RetryWithDelay.ErrorStrategy
                .DEBUG_LOG_AND_CONTINUE,

            RetryWithDelay.ErrorStrategy
                .LOG_AND_CONTINUE -> {
                if (retryWithDelay.retryCount < retryWithDelay.maxRetries) {
                    System.err.println(
                        "RetryObservable : Retry ${retryWithDelay.retryCount} in" +
                            " ${retryWithDelay.delayMillis}ms (${retryWithDelay.logValue})"
                    )
                    System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                    cause.printStackTrace()
                    return Flowable.timer(
                        retryWithDelay.delayMillis.toLong(),
                        TimeUnit.MILLISECONDS
                    )
                } else return Flowable.error<Any>(cause)
            }

            else -> return Flowable.error<Any>(cause)
        }
        // Reached only from the SILENCE branch.
        return Flowable.empty<Any>()
    }

}
