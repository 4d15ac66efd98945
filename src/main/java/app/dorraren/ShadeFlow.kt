/*
 * A Flowable source that walks the shade zones in order and emits a part group for each zone that
 * has materials in partTargets. Each group's part instance takes the owner's loading position and
 * sequence with that zone's materials, and it is compatible with the dressing id and the zone id.
 * The loop stops early when the subscriber cancels, and any exception reaches the subscriber
 * through onError.
 */
package app.dorraren

import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits one part group per shade zone kept by the zone filter, like [PartInstanceEmitter] does for
 * accessory locations.
 */
class ShadeFlow(
    private val owner: ShadeTargetsLoader,
    private val targets: List<Zone>,
    private val partTargets: Map<Long, List<PartInstance.PartTarget>>,
    private val dressingId: Long,
    private val configuration: Configuration
) : FlowableOnSubscribe<PartGroup> {
    override fun subscribe(subscriber: FlowableEmitter<PartGroup>) {
        try {
            // The group id counts emitted groups only, so skipped zones leave no gaps: with zones
            // A, B and C where B has no materials, the ids are 0 and 1.
            var i = 0L
            for (target in targets) {
                if (subscriber.isCancelled) break
                // Zones left out by the filter have no materials to configure.
                val materials = partTargets[target.id()] ?: continue
                // Zone parts stay on the level of the part that holds the zones.
                val instance = PartInstance.from(
                    null,
                    PartInstance.PartLocation(
                        owner.loadingInfo.position,
                        owner.loadingInfo.sequence,
                        materials
                    ),
                    PartInstance.PartCompatibility(dressingId, target.id())
                )
                subscriber.onNext(
                    PartGroup(i, configuration, owner.loadingInfo, instance, target, false, false, false)
                )
                i++
            }
            // A break on cancellation falls through to here, and this check keeps a cancelled
            // subscriber from also getting onComplete.
            if (!subscriber.isCancelled) {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
