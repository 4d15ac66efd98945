/*
 * Unchecked exception requiring a detail message, with an optional cause.
 */
package app.errors

class DetailedException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
