/*
 * Unchecked exception with the usual message and cause constructors, plus mutable errorCode
 * (default 0) and retryable (default false) fields.
 */
package app.errors

class AppException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(
        detailMessage,
        throwable
    )

    var errorCode = 0
    var retryable = false
}
