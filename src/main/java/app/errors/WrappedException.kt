/*
 * Unchecked exception created empty or wrapping a cause, whose message is then taken from it.
 */
package app.errors

class WrappedException : RuntimeException {
    constructor() : super()
    constructor(throwable: Throwable) : super(throwable)
}
