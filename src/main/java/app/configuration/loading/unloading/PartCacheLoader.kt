/*
 * Builds the Single source that records a part and its pending parts in PartCache, or drops them
 * from it, keyed by the configuration's instance id, and emits that same list to the next step.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.project.cache.PartCache
import app.project.edit.PartAddingData
import com.talrerel.osmose.core.model.objects.server.BasePart
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * The cache step of a part addition, queued by [ConfiguratorModel.addPart] before the parts
 * operation: the part and the pending parts of the request are recorded in the [PartCache] under
 * the request's configuration ([add]) or dropped from it, and handed on.
 */
internal class PartCacheLoader(
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController,
    private val request: PartAddingData,
    private val part: BasePart<*>,
    private val pendingParts: List<*>,
    private val add: Boolean
) : SingleOnSubscribe<List<BasePart<*>>> {
    override fun subscribe(emitter: SingleEmitter<List<BasePart<*>>>) {
        // The main part comes first. Entries of pendingParts that are not BasePart are dropped,
        // and duplicates are kept: part A with pending [B, "x", C] gives [A, B, C].
        val parts = listOf(part) + pendingParts.filterIsInstance<BasePart<*>>()
        val instanceId = request.config.instanceId()
        if (add) {
            PartCache.put(instanceId, parts)
        } else {
            PartCache.remove(instanceId, parts)
        }
        // Emitted on both branches, so the next step always receives the list built above.
        emitter.onSuccess(parts)
    }
}
