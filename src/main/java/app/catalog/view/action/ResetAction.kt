/*
 * Declares resetItems, a call with no arguments and no DbRow result.
 */
package app.catalog.view.action

interface ResetAction {

    fun resetItems()
}
