/*
 * Writes one shade. It emits the common part fields as "shade_id" and "zone_id", joins its 3D
 * target materials into one string, and adds the opacity, rotation and rotation offset taken from
 * its configuration.
 */
package app.export.json.writer

import app.common.json.JsonWriter2
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone

/*
    Writes a shade part in json format
 */
class ShadeJsonWriter : FurniturePartJsonWriter<Shade>() {
    override fun accept(writer: JsonWriter2, shade: Shade) {
        writePartFields(writer, shade)
        writer.attributeString(
            "material_ids",
            Zone.materialIdsToString(shade.relationship().location().targetsFor3D)
        )
        val instanceState: InstanceState =
            shade.configuration().instanceState(shade.relationship().location().parentId)
        writer.attributeBoolean("opaque", instanceState.isOpaque)
        writer.attributeBoolean("rotated", instanceState.isRotated)
        writer.attributeFloat(
            "rotation_offset",
            shade.configuration()?.rotationOffset(shade)
        )
    }

    override val partIdKey: String
        get() = "shade_id"
    override val locationIdKey: String
        get() = "zone_id"
}
