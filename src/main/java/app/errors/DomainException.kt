/*
 * Concrete BaseException subclass, constructible without arguments or from a detail message.
 */
package app.errors

class DomainException : BaseException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
