/*
 * Starts configuring a requested part on a controller: a copy of the part is stored as displayed
 * on the request's config, then the model adds it with a PartLoadAction that supplies the default
 * parts on load.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.project.edit.PartAddingData
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class ConfigureModelAction(
        val parent: ConfiguratorModel,
        val request: PartAddingData,
        val parts: List<Long>,
        val selectedParts: List<BasePart<*>>
) : Function1<ConfiguratorController, Unit> {

    /**
     * Configure part.
     *
     * @param model [ConfiguratorController] of the model to update.
     */
    override operator fun invoke(model: ConfiguratorController) {
        // The request's part must be set before invocation; a null part throws here.
        val part = request.part!!
        request.config.storeDisplayedPart(part.copy())
        parent.addPart(
                model,
                request,
                PartLoadAction(this, part),
                selectedParts
        )
    }
}
