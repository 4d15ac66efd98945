/*
 * Lets shade counting back an RxJava Flowable, so that each subscription runs a count for the
 * stored configuration, search and part instance.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class ShadeCountSubscription(
    private val data: ShadeData,
    private val configuration: Configuration,
    private val shadeSearch: ShadeSearchOutput,
    private val instance: PartInstance
) : FlowableOnSubscribe<Long> {
    override fun subscribe(emitter: FlowableEmitter<Long>) {
        // With an emitter, countShades sends its results there, completes unless cancelled and
        // reports exceptions through onError.
        data.countShades(configuration, shadeSearch, instance, emitter)
    }
}
