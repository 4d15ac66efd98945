/*
 * Carries the retry state in two mutable fields, which start as not timed out with zero seconds
 * left.
 */
package lib.app.main.core.sync.exceptions

/**
 * Reported while the catalogue download waits to retry after an error; [timedOut] is set once
 * automatic retries have stopped.
 */
class RetryException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    var timedOut = false

    /** Seconds left before the automatic retry, as the splash screen shows them. */
    var remainingSteps = 0
}
