/*
 * Unchecked exception that always needs a detail message and optionally takes a cause.
 */
package app.errors

class ChainedException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(
        detailMessage,
        throwable
    )
}
