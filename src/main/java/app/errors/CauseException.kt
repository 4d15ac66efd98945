/*
 * Unchecked exception whose constructor always takes both a detail message and a non-null cause.
 */
package app.errors

class CauseException(detailMessage: String, throwable: Throwable) :
    RuntimeException(detailMessage, throwable)
