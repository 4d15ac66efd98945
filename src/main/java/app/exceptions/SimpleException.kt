/*
 * Runtime exception built from one detail message and no cause.
 */
package app.exceptions

class SimpleException(detailMessage: String) : RuntimeException(detailMessage)
