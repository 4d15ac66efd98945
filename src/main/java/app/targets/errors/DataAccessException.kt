/*
 * Unchecked exception built with a message and, optionally, a cause.
 */
package app.targets.errors

class DataAccessException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
