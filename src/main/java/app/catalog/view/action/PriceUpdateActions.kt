/*
 * Declares updating prices from a list of PriceConfigurableInfo inputs, returning the result as a
 * DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable

interface PriceUpdateActions {

    fun updatePrices(inputs: List<PriceConfigurable.PriceConfigurableInfo>): DbRow
}
