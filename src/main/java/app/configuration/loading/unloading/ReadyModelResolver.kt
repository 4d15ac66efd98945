/*
 * Supplies the parametric variant of ModelBuilder's part-instance factory. Creation builds a
 * Model3DNode from the part's model documents, and the finishing pass returns it untouched.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.configuration.loading.unloading.ModelBuilder.PartInstanceFactory
import app.project.edit.PreloadedModel
import app.render.model.Model3DNode
import java.io.File

/**
 * Factory for the parametric models of accessories and shades: the part's "param" documents become
 * the node's items.
 */
internal class ReadyModelResolver : PartInstanceFactory<PreloadedModel<Model3DNode<File>>> {

    /**
     * Takes the same inputs as the plain factory but routes them to
     * ModelBuilder.createModelWithParams, which is what makes the result a node model.
     */
    override fun create(part: FurniturePart, instanceId: String) =
            ModelBuilder.createModelWithParams(
                    part.models(),
                    part.partType(),
                    instanceId
            )

    /**
     * Returns the preloaded model unchanged: the instance data is filled by [ModelBuilder].
     */
    override fun finish(model: PreloadedModel<Model3DNode<File>>, configuration: Configuration) = model
}
