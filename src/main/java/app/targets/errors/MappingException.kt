/*
 * Unchecked exception that carries only a detail message.
 */
package app.targets.errors

class MappingException(detailMessage: String) : RuntimeException(detailMessage)
