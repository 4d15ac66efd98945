/*
 * Unchecked exception whose only constructor takes a detail message.
 */
package app.errors

class ValidationException(detailMessage: String) : RuntimeException(detailMessage)
