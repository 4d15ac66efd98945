/*
 * Unchecked exception holding just a detail message, no cause.
 */
package app.targets.errors

class QueryException(detailMessage: String) : RuntimeException(detailMessage)
