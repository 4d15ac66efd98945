/*
 * Exposes a single read-only flag telling whether the gate is enabled.
 */
package app.core

interface Gate {

    val isEnabled: Boolean

}
