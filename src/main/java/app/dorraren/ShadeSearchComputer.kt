/*
 * Starts a theme count over the dressing themes for the project's first configuration, using the
 * simplified output of the shade search for the chooser's loading info. Null is returned when the
 * project has no configurations. Otherwise the Single does its work on the computation scheduler
 * once subscribed.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import app.data.cached.DataLayerManager
import app.datalayer.cached.ThemeCountSubscriber
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchComputer(val request: ChooserConfiguration) :
    (ConfiguratorController) -> Single<Long>? {

    override fun invoke(
        manager: ConfiguratorController
    ): Single<Long>? {
        return manager.sceneController
            .currentState.project
            .allConfigurations()
            .takeIf(List<Configuration>::isNotEmpty)
            ?.let { configurations ->
                val output: ShadeSearch.ShadeSearchOutput =
                    manager.sceneController.getShadeSearch(request.loadingInfo).simplifiedOutput()
                // The data layer manager must be initialised, because the !! throws otherwise.
                Single.create(
                    ThemeCountSubscriber(
                        DataLayerManager.instance!!.getDressingThemes(),
                        configurations[0],
                        output
                    )
                ).subscribeOn(Schedulers.computation())
            }
    }
}
