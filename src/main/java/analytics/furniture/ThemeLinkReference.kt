package analytics.furniture

import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks

/**
 * Functor used to get the theme link reference.
 */
object ThemeLinkReference : (BaseThemeLinks) -> String {
    /**
     * Used as the joinToString transform to build a theme's fallback reference.
     */
    override fun invoke(themeLinks: BaseThemeLinks): String {
        return themeLinks.itemReference().toString()
    }
}
