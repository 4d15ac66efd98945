/*
 * Declares loading the price for a single id as a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface PriceActions {

    fun loadPrice(id: Long): DbRow
}
