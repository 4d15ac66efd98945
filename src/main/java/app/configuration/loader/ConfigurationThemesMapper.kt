/*
 * Maps a configuration to a pair of itself and the dressing themes flowable for it, asked for with
 * an empty shade search.
 */
package app.configuration.loader

import app.common.Pair2
import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Theme
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Pairs each configuration with the themes of its furniture's dressing (all of them: no search),
 * read only when subscribed to.
 */
object ConfigurationThemesMapper : Function<Configuration, Pair2<Configuration, Flowable<Theme>>> {
    /**
     * The flowable is created here but yields themes only when subscribed to; instance!! throws
     * NullPointerException when DataLayer has no instance.
     */
    override fun apply(configuration: Configuration): Pair2<Configuration, Flowable<Theme>> =
            Pair2(configuration, DataLayer.instance!!.dressingThemes.observeThemes(configuration, ShadeSearchOutput.empty()))
}
