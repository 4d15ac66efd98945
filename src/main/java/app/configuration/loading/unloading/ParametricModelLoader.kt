/*
 * Supplies ModelBuilder with parametric furniture models: createStructureItem builds them with
 * createModelWithParams, and attachConfiguration writes the configuration's parametric dimensions
 * and door settings onto the model node, then sets its marker, axes and position from the depth.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.configuration.loading.unloading.ModelBuilder.StructureInstanceFactory
import app.configurator2.AxisDefaults
import app.project.edit.PreloadedModel
import app.render.model.Model3DNode
import java.io.File

internal class ParametricModelLoader : StructureInstanceFactory<PreloadedModel<Model3DNode<File>>> {

    override fun attachConfiguration(
            modelPreLoad: PreloadedModel<Model3DNode<File>>,
            configuration: Configuration
    ): PreloadedModel<Model3DNode<File>> {
        modelPreLoad.model.apply {

            // The node's offset and index fields carry the parametric values: depth goes to
            // offsetZ, door panel count to frameIndex and fixed door width to selectedIndex.
            offsetZ = configuration.parametricInformation().depth
            frameIndex = configuration.parametricInformation().doorPanelCount
            selectedIndex = configuration.parametricInformation().fixedIndividualDoorWidth
            offsetY = configuration.parametricInformation().height
            offsetX = configuration.parametricInformation().width

            // A positive depth, e.g. 600, gives a NORTH marker and a FRONT z axis; a depth of 0 or
            // below gives CENTER and BACK, while x and y stay CENTER and FRONT either way.
            val isHeadFront = offsetZ > 0
            val modelMarker = if (isHeadFront) Model3D.MarkerCenter.NORTH else Model3D.MarkerCenter.CENTER
            val modelX = Model3D.AxisPosition.CENTER
            val modelY = Model3D.AxisPosition.FRONT
            val modelZ = if (isHeadFront) Model3D.AxisPosition.FRONT else Model3D.AxisPosition.BACK
            val anchor = AxisDefaults.origin

            markerCenter = modelMarker
            xAxis = modelX
            yAxis = modelY
            zAxis = modelZ
            position.set(anchor)
        }
        // The same instance is returned after being changed in place.
        return modelPreLoad
    }

    override fun createStructureItem(structure: Structure, name: String) =
            ModelBuilder.createModelWithParams(
                    structure.models(),
                    ModelType.furniture,
                    name
            )
}
