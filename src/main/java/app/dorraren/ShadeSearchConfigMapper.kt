/*
 * An RxJava flatMapSingle function that gives, for one part group, the number of shades the search
 * output allows, summed over all of the group's instances.
 */
package app.dorraren

import app.data.cached.DataLayerManager
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Counts the shades that the search allows on the locations (part instances) of a part group.
 */
class ShadeSearchConfigMapper(
    private val configuration: Configuration,
    private val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<PartGroup, SingleSource<Long>> {
    /**
     * Deferred until subscription, so the data layer is read on the subscribing scheduler.
     */
    override fun apply(group: PartGroup): SingleSource<Long> = Single.fromCallable {
        val shades = DataLayerManager.instance!!.getShades()
        // A group with no instances yields 0; two instances that allow 3 and 5 shades give 8.
        group.instances.sumOf { instance -> shades.countShades(configuration, shadeSearch, instance, null) }
    }
}
