/*
 * Declares a product search by optional id and an optional set of Long names; the nullable sort
 * order parameter is named summary.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.SortingOrder

interface ProductSearchActions {

    fun searchProducts(id: Long?, names: Set<Long>?, summary: SortingOrder?): DbRow
}
