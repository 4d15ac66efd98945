/*
 * Unchecked exception built empty or with a message; isExactly checks that a throwable's runtime
 * class equals TypedException.
 */
package app.errors

class TypedException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)

    companion object {
        @JvmStatic
        fun isExactly(e: Throwable): Boolean = e::class.java == TypedException::class.java
    }
}
