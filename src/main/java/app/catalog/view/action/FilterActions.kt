/*
 * Declares filter operations: some return a DbRow, while resetFilters, selectFilter and
 * removeFilterBy return nothing, so their effect shows only through later calls.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface FilterActions {

    /**
     * Overloads the two-set applyFilters; the nullable arguments let a caller omit search, price,
     * configuration and field criteria.
     */
    fun applyFilters(
        filter: Set<String>, tag: Set<String>, selection: Set<Long>,
        search: String?, prices: Boolean?, configuration: Set<Long>?, field: Set<Long>?
    ): DbRow

    fun resetFilters()

    fun filterBy(filter: Set<String>, tag: Set<String>, isNegative: Boolean): DbRow

    fun selectFilter(id: Long)

    fun applyFilters(filter: Set<String>, tag: Set<String>): DbRow

    fun removeFilterBy(value: Long)

    fun clearFilters(): DbRow

}
