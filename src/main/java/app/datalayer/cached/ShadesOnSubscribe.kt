/*
 * Turns a shade listing into a Flowable source: each subscription calls listShades with the stored
 * configuration, search, part instance and surface, and the shades are pushed to the subscriber's
 * emitter instead of returned.
 */
package app.datalayer.cached

import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import java.math.BigDecimal

internal class ShadesOnSubscribe<T>(
    private val data: ShadeData,
    private val configuration: Configuration,
    private val shadeSearch: ShadeSearchOutput,
    private val instance: PartInstance,
    private val surface: BigDecimal
) : FlowableOnSubscribe<Shade> {
    override fun subscribe(emitter: FlowableEmitter<Shade>) {
        // Because an emitter is given, the returned list stays empty and completion or errors go
        // to the emitter; FillMode.NOTHING is the fill mode listShades hands to fillShades.
        data.listShades(configuration, shadeSearch, instance, surface, FillMode.NOTHING, emitter)
    }
}
