/*
 * Totals a count over the chooser entries that match the current shade search. Matching entries
 * are each mapped to a Single, run with no concurrency limit, and their values are folded from a
 * seed of 0. If no entry passes the filter the result is 0, and the first failing Single ends the
 * stream with its error. Null means there are no entries or no configuration.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.functions.ObjectHelper

class ShadeSearchLoader(private val request: ChooserConfiguration) :
    (ConfiguratorController) -> Single<Long>? {

    override fun invoke(
        manager: ConfiguratorController
    ): Single<Long>? {
        if (request.entries.isEmpty()) {
            return null
        }

        val configuration =
            manager.sceneController.currentState.getConfiguration(request.loadingInfo.id) ?: return null

        val output: ShadeSearch.ShadeSearchOutput =
            manager.sceneController.getShadeSearch(request.loadingInfo).simplifiedOutput()

        val mapped = Flowable.fromIterable(request.entries)
            .filter(ShadeSearchRequest(output))
        ObjectHelper.verifyPositive(Int.MAX_VALUE, "maxConcurrency")
        return mapped.flatMapSingle(
            ShadeSearchConfigMapper(configuration, output),
            false,
            Int.MAX_VALUE
        ).reduce(0L, ShadeSearchSeed)
    }
}
