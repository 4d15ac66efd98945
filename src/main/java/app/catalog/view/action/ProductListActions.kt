/*
 * Declares loading products for an optional id and a collection of junction ids, as a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ProductListActions {

    fun loadProducts(id: Long?, junctions: Collection<Long>): DbRow
}
