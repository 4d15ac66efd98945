/*
 * Declares configuration actions that set a position or reset.
 */
package app.configuration.view

interface ConfigurationActions {
    fun setPosition2(position: Int)

    fun reset()
}
