/*
 * Unchecked exception carrying a read-only integer code, set together with either a detail message
 * or a cause.
 */
package app.errors

class CodedException : RuntimeException {
    val code: Int

    constructor(code: Int, detailMessage: String) : super(detailMessage) {
        this.code = code
    }

    constructor(code: Int, throwable: Throwable) : super(throwable) {
        this.code = code
    }
}
