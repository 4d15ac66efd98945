/*
 * Flat-map function that takes every theme dressingThemes observes for a configuration under an
 * empty shade search and maps each one to a themed copy through ThemeConfigurationMapper.
 * DataLayer.instance must be set before apply runs, or the !! throws.
 */
package app.configuration.loader

import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Gives one copy of each configuration per theme of its furniture's dressing (all of them: no
 * search), with the theme applied.
 */
object ThemeConfigurations : Function<Configuration, Publisher<Configuration>> {
    override fun apply(configuration: Configuration): Publisher<Configuration> =
            DataLayer.instance!!.dressingThemes.observeThemes(configuration, ShadeSearchOutput.empty())
                    .map(ThemeConfigurationMapper(configuration))
}
