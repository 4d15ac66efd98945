/*
 * Flat-map step over a configuration paired with its theme stream. Whether it fans out is decided
 * by two flags on the parent supplier, which are read again on every call.
 */
package app.configuration.loader

import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Theme
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * With themes, gives one copy of the configuration per theme, the theme applied; without, or when
 * the scope already gave one configuration per theme, the configuration alone.
 */
internal class ThemeFlatMapper(
    val parent: ThemedConfigurationsSupplier,
) : Function<Pair2<Configuration, Flowable<Theme>>, Publisher<Configuration>> {
    override fun apply(configurationThemes: Pair2<Configuration, Flowable<Theme>>): Publisher<Configuration> {
        val configuration = configurationThemes.first
        // For example, useThemes true with forThemes false gives one output per emitted theme.
        // Otherwise the theme Flowable is never subscribed, and the configuration is emitted
        // exactly once.
        return if (parent.useThemes && !parent.mode.forThemes) {
            configurationThemes.second.map(ThemeConfigurationMapper(configuration))
        } else {
            Flowable.just(configuration)
        }
    }
}
