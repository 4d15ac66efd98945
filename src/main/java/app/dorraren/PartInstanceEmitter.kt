/*
 * Emits one PartGroup per assembly location into a Flowable, built from owner.loadingInfo and the
 * given part targets. Locations are sorted first, each group gets a running index from 0, and the
 * three boolean flags are all false. Cancellation is checked before each location and before
 * completion, and any exception goes to onError.
 */
package app.dorraren

import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class PartInstanceEmitter(
    private val owner: AccessoryTargetsLoader,
    private val targets: List<AssemblyLocation>,
    private val partTargets: Map<Long, PartInstance.PartTarget>,
    private val configurationId: Long,
    private val configuration: Configuration
) : FlowableOnSubscribe<PartGroup> {
    override fun subscribe(subscriber: FlowableEmitter<PartGroup>) {
        try {
            // Sorts the list in place by AssemblyLocation's natural order, so the indexes follow
            // that order.
            java.util.Collections.sort(targets)
            var i = 0L
            for (target in targets) {
                if (subscriber.isCancelled) break

                // Each part sits one level above the loading info's position, so position 2 gives
                // 3, and is compatible with this configuration id and the location's id.
                val instance = PartInstance.from(
                    null,
                    PartInstance.PartLocation(
                        owner.loadingInfo.position + 1L,
                        owner.loadingInfo.sequence,
                        listOf(partTargets[target.id()])
                    ),
                    PartInstance.PartCompatibility(
                        configurationId,
                        target.id()
                    )
                )
                subscriber.onNext(
                    PartGroup(
                        i,
                        configuration,
                        owner.loadingInfo,
                        instance,
                        target,
                        false,
                        false,
                        false
                    )
                )
                i++
            }
            if (!subscriber.isCancelled) {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
