/*
 * Declares actions on configuration rows and project rows, each reporting the row item and its
 * position. The actions cover opening, opening from the cart, duplicating and removing.
 */
package app.listener

import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow

/**
 * Listener for row events.
 */
interface ItemPositionListener {
    fun openConfiguration(item: ConfigRow, position: Int)
    fun duplicateProject(item: ProjectRow, position: Int)
    fun openConfigurationFromCart(item: ConfigRow, position: Int)
    fun onConfigurationRemove(item: ConfigRow, position: Int)
    fun onProjectRemove(item: ProjectRow, position: Int)
    fun duplicateConfiguration(item: ConfigRow, position: Int)
}
