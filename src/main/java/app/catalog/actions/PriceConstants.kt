/*
 * Holds zero and one hundred as shared BigDecimal price values.
 */
package app.catalog.actions

import java.math.BigDecimal

internal object PriceConstants {
    val ZERO_PRICE = BigDecimal.ZERO
    val ONE_HUNDRED_PRICE = BigDecimal(100)
}
