/*
 * Unchecked exception created empty or around a cause, in which case its message comes from that
 * cause.
 */
package app.errors

class RethrownException : RuntimeException {
    constructor() : super()
    constructor(throwable: Throwable) : super(throwable)
}
