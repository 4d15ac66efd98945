/*
 * Supplies the removal step of a part-removal request as a deferred call.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.project.edit.PartRemovingData
import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * Removes the requested part, with its nested parts, from the request's working copy of the
 * configuration, and gives back every part removed.
 */
internal class RemovedPartsSupplier(
    private val data: PartRemovingData,
    private val controller: ConfiguratorController
) : () -> List<BasePart<*>> {
    /**
     * The request must carry a part: a null part throws NullPointerException here, before anything
     * is removed.
     */
    override fun invoke(): List<BasePart<*>> = data.config.removePart(data.part!!)
}
