/*
 * Unchecked exception that can only be created with both a detail message and a cause.
 */
package app.errors

class ContextException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable)
