/*
 * Runtime exception holding only a detail message, with no cause attached.
 */
package app.exceptions

class MessageException(
    detailMessage: String
) : RuntimeException(detailMessage)
