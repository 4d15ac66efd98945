/*
 * Picks the shade configuration for one shade id from the first row of a shade query: column 0
 * holds a count, column 1 a price.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig

internal class ShadeConfigResolver(private val database: ThemeCache, private val shadeId: Long) : () -> ShadeConfig {
    override fun invoke(): ShadeConfig {
        var hasShadeWithPrice = false
        var multipleShadesWithPrice = false
        // The use block closes the cursor; an empty result leaves both flags false.
        database.themeQuery.loadShade(shadeId).use {
            if (it.moveToNext()) {
                if (it.getLong(0) > 1) multipleShadesWithPrice = true
                if (it.getDouble(1) != null) hasShadeWithPrice = true
            }
        }
        // Order matters: a count of 2 gives MULTIPLE_THEME even when a price is present.
        return when {
            multipleShadesWithPrice -> ShadeConfig.MULTIPLE_THEME
            hasShadeWithPrice -> ShadeConfig.ONE_THEME_WITH_PRICE
            else -> ShadeConfig.ZERO_OR_ONE_THEME
        }
    }

}
