/*
 * Maps one part group to a Flowable that, once subscribed, runs the shade search for each part
 * instance and joins the results into one list. DataLayerManager's instance must exist when the
 * search runs. A shade that fits several instances appears once for each of them.
 */
package app.dorraren

import app.data.cached.DataLayerManager
import app.dorraren.DorraRen.PartGroup
import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Loads the shades that the search allows on each location (part instance) of a part group, in
 * the order of the group's locations.
 */
class LocationLoader(
    private val owner: DorraRenPresenter,
    private val configuration: Configuration,
    private val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<PartGroup, Publisher<List<Shade>>> {
    /**
     * fromCallable waits for a subscriber before searching, then emits the single list, or the
     * error thrown, to it.
     */
    override fun apply(group: PartGroup): Publisher<List<Shade>> = Flowable.fromCallable {
        val shades = DataLayerManager.instance!!.getShades()
        group.instances.flatMap { instance ->
            shades.searchShades(configuration, shadeSearch, instance, null, FillMode.ALL)
        }
    }
}
