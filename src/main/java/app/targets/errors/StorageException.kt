/*
 * Unchecked exception with a detail message and no cause.
 */
package app.targets.errors

class StorageException(detailMessage: String) : RuntimeException(detailMessage)
