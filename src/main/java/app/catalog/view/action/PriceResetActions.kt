/*
 * Declares resetting prices with no result and loading the price for one id.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface PriceResetActions {

    fun resetPrices()

    fun loadPriceFor(id: Long): DbRow

}
