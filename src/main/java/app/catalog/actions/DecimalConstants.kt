/*
 * Holds fixed BigDecimal amounts shared by this package, as one singleton created on first access.
 */
package app.catalog.actions

import java.math.BigDecimal

internal object DecimalConstants {
    val ONE_CENT = BigDecimal(0.01)
    val ONE_HUNDRED = BigDecimal(100)
    val ZERO_AMOUNT = BigDecimal.ZERO
    val FIVE_HUNDRED = BigDecimal(500)
    val MIN_STEP = BigDecimal(0.001)
    val TEN_AMOUNT = BigDecimal.TEN

    /**
     * This second group repeats the values above under other names, and MIN_STEP_THIRD repeats
     * MIN_STEP again.
     */
    val MIN_STEP_ALT = BigDecimal(0.001)
    val ONE_HUNDRED_ALT = BigDecimal(100)
    val ZERO_AMOUNT_ALT = BigDecimal.ZERO
    val FIVE_HUNDRED_ALT = BigDecimal(500)
    val MIN_STEP_THIRD = BigDecimal(0.001)
    val TEN_AMOUNT_ALT = BigDecimal.TEN
}
