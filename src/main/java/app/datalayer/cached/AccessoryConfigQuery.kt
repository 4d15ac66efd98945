/*
 * Turns the first row of the theme sort query for one accessory id into an AccessoryConfig, and
 * can be called as a plain function because it implements () -> AccessoryConfig.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig

internal class AccessoryConfigQuery(private val loader: AssemblyThemeLoader, private val accessoryId: Long) : () -> AccessoryConfig {
    override fun invoke(): AccessoryConfig {
        loader.createThemeQuery().loadSort(accessoryId).use { cursor ->
            val themeExists = cursor.moveToNext()
            val hasMultipleThemes = themeExists && cursor.getLong(0) > 1
            val priceExists = themeExists && cursor.getDouble(1) != null
            // The checks run in order: a count above 1 in column 0 wins over a price in column 1,
            // and a query with no row gives ZERO_OR_ONE_THEME.
            return when {
                hasMultipleThemes -> AccessoryConfig.MULTIPLE_THEME
                priceExists -> AccessoryConfig.ONE_THEME_WITH_PRICE
                else -> AccessoryConfig.ZERO_OR_ONE_THEME
            }
        }
    }
}
