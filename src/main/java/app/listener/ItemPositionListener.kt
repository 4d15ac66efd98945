package app.listener

import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow

/**
 * Listener for row events.
 */
interface ItemPositionListener {
    /**
     * Each callback gets the row and its position in the list.
     */
    fun onConfigRowClicked(row: ConfigRow?, pos: Int)
    fun onProjectRowClicked(row: ProjectRow?, pos: Int)
    fun onConfigRowLongClicked(row: ConfigRow?, pos: Int)
    fun onConfigRowDeleted(row: ConfigRow?, pos: Int)
    fun onProjectRowLongClicked(row: ProjectRow?, pos: Int)
    fun onConfigRowMoved(row: ConfigRow?, pos: Int)
}
