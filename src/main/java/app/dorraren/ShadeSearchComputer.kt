package app.dorraren

import app.dorraren.DorraRen.ShadeSearchRequest
import app.shades.ShadeSearchModule
import app.shades.search.ShadeSearchComputeFlow
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchComputer(val request: ShadeSearchRequest) :
    (StorageManager) -> Single<Long>? {

    override fun invoke(
        manager: StorageManager
    ): Single<Long>? {
        // Null when no configuration exists; otherwise only the first configuration is searched.
        return manager.projectProvider
            .configurations
            .all()
            .takeIf(List<Configuration>::isNotEmpty)
            ?.let { configurations ->
                val output: ShadeSearch.ShadeSearchOutput =
                    manager.projectProvider.shadeSearch(request.targetInfo).simplifiedOutput()
                Single.create(
                    ShadeSearchComputeFlow(
                        ShadeSearchModule.instance!!.engine(),
                        configurations[0],
                        output
                    )
                ).k(Schedulers.computation())
            }
    }
}
