/*
 * Declares loading one product by id as a DbRow; CatalogView exposes it through
 * priceConfigurations.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface ProductActions {

    fun loadProduct(id: Long): DbRow
}
