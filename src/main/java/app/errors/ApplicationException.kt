/*
 * Concrete BaseException subclass, created either empty or with a detail message.
 */
package app.errors

class ApplicationException : BaseException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
