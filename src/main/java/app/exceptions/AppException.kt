/*
 * Runtime exception carrying a detail message, optionally with the underlying cause.
 */
package app.exceptions

class AppException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
