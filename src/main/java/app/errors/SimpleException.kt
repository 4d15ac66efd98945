/*
 * Unchecked exception created either without arguments or with a detail message.
 */
package app.errors

class SimpleException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
