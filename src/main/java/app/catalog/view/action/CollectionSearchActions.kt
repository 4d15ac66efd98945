/*
 * Declares three collection queries, each returning a DbRow: a search by category text with colour
 * and scale id sets, a name search limited to category ids, and a load by ids.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder

interface CollectionSearchActions {

    /**
     * sortingOrder is nullable, so a call with no order must be accepted.
     */
    fun searchCollections(
        categorySearch: String,
        color: Collection<Long>,
        scale: Collection<Long>,
        sortingOrder: SortingOrder?
    ): DbRow

    fun searchByName(
        query: String,
        categories: Collection<Long>
    ): DbRow

    fun loadCollections(ids: Collection<Long>): DbRow
}
