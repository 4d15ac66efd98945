/*
 * Turns one theme into a new configuration built from a copy of the wrapped one. The theme is
 * loaded into the copy, each shade it yields is stored as a displayed part, and options are loaded
 * for the copy last.
 */
package app.configuration.loader

import app.data.cached.DataLayer
import app.targets.loader.ConfigurationCreatorImpl
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.functions.Function

internal class ThemeConfigurationMapper(
    val configuration: Configuration,
) : Function<Theme, Configuration> {
    override fun apply(theme: Theme): Configuration {
        val copy: Configuration = configuration.copy()
        copy.themeInstance().loadFrom(theme)
        for (shade in PartsUtils.allShadesFromTheme(
            copy,
            ConfigurationCreatorImpl.getInstance(),
        )) {
            copy.storeDisplayedPart(shade)
        }
        DataLayer.instance!!.options().loadForConfiguration(copy)
        return copy
    }
}
