/*
 * Supplies ModelBuilder with furniture models: createStructureItem builds a furniture-type model
 * from the structure's models under the given name, and attachConfiguration returns the preloaded
 * model unchanged, so configuration data never alters it.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.configuration.loading.unloading.ModelBuilder.StructureInstanceFactory
import app.project.edit.PreloadedModel
import java.io.File

internal class FurnitureModelLoader : StructureInstanceFactory<PreloadedModel<Model3D<File>>> {

    override fun createStructureItem(structure: Structure, name: String) =
            ModelBuilder.createModel(
                    structure.models(),
                    ModelType.furniture,
                    name
            )

    override fun attachConfiguration(
            modelPreLoad: PreloadedModel<Model3D<File>>,
            configuration: Configuration
    ) = modelPreLoad
}
