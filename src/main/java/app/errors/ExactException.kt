/*
 * Unchecked exception built empty, from a message or from a cause; isExactly returns true only
 * when a throwable's runtime class is exactly ExactException.
 */
package app.errors

class ExactException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(throwable: Throwable) : super(throwable)

    companion object {
        @JvmStatic
        fun isExactly(e: Throwable): Boolean = e::class.java == ExactException::class.java
    }
}
