/*
 * Unchecked exception built only from a cause; RuntimeException(Throwable) then derives its
 * message from that cause's toString.
 */
package app.errors

class CauseOnlyException(throwable: Throwable) : RuntimeException(throwable)
