/*
 * Declares loading a sort by key and sorting by an optional key with a search id, filter flag and
 * optional order; sortItems returns nothing.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder

interface SortActions {
    fun loadSort(key: Long): DbRow

    fun sortBy(key: Long?, search: Long, expectedFilter: Boolean, order: SortingOrder?): DbRow

    fun sortItems()
}
