/*
 * Abstract unchecked base exception, built empty or with a detail message; it is never
 * instantiated directly.
 */
package app.errors

abstract class BaseException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
