/*
 * Declares loading a selection by item ids, filtering items by search text, scope and enum ids
 * with an optional order, and clearing the selection.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder

interface SelectionFilterActions {
    fun loadSelection(itemIds: Collection<Long>): DbRow
    fun filterItems(search: String, scope: Collection<Long>, enums: Collection<Long>, sort: SortingOrder?): DbRow
    fun clearSelection()
}
