/*
 * Supplies the plain-model variant of the part-instance factory that ModelBuilder uses. Creation
 * builds a Model3D from the part's model documents, and the finishing pass leaves that model as it
 * is.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.configuration.loading.unloading.ModelBuilder.PartInstanceFactory
import app.project.edit.PreloadedModel
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Factory for the plain models of accessories and shades, built from the part's model documents.
 */
internal class ModelResolver : PartInstanceFactory<PreloadedModel<Model3D<File>>> {

    /**
     * Delegates wholly to ModelBuilder.createModel, passing the part's model documents, its part
     * type and the instance id unchanged; the result type follows that call.
     */
    override fun create(part: FurniturePart, instanceId: String) =
            ModelBuilder.createModel(
                    part.models(),
                    part.partType(),
                    instanceId
            )

    /**
     * Returns the preloaded model unchanged: the instance data is filled by [ModelBuilder].
     */
    override fun finish(model: PreloadedModel<Model3D<File>>, configuration: Configuration) = model
}
