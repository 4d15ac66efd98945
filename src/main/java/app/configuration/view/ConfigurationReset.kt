/*
 * Declares a single apply action for a configuration reset.
 */
package app.configuration.view

interface ConfigurationReset {
    fun apply()
}
