/*
 * Supplies, when invoked, the default parts to load with one part, asking the configurations data
 * layer with the parent request's original config and auto-apply mode and the parent's part id
 * list.
 */
package app.configuration.loading.unloading

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartLoadAction(
        private val parent: ConfigureModelAction,
        private val part: BasePart<*>
) : Function0<List<BasePart<*>>> {

    override operator fun invoke(): List<BasePart<*>> =
            DataLayerManager.instance!!.configurations.defaultPartsOnLoad(
                    parent.request.originalConfig,
                    part,
                    parent.request.autoApplyMode,
                    parent.parts
            )
}
