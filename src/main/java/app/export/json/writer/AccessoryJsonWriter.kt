/*
 * Writes one accessory as attributes: the shared part fields, the target and suffix of its
 * location's first anchor, the location level, and a nested "accessory_transformation" object that
 * holds its placement.
 */
package app.export.json.writer

import com.talrerel.osmose.core.model.objects.server.Accessory
import app.common.json.JsonWriter2

//Writes an accessory part
class AccessoryJsonWriter : FurniturePartJsonWriter<Accessory>() {
    override fun accept(writer: JsonWriter2, accessory: Accessory) {
        // writePartFields reads partIdKey and locationIdKey below, so the shared ids come out
        // under "accessory_id" and "location_id".
        writePartFields(writer, accessory)
        writer.attributeString(
            "location_internal_id",
            accessory.relationship()
                .location()
                .firstTargetAsAnchor()
                .targetForCompatibility()
        )
        writer.attributeString(
            "location_internal_id_suffix",
            accessory.relationship()
                .location()
                .firstTargetAsAnchor()
                .suffix()
        )
        writer.attributeLong("level", accessory.relationship().location().level)
        val accessoryTransformations = accessory.transformations()
        val transformationsWriter =
            TransformationsJsonWriter()
        // The begin and end calls bracket the transformation attributes, so they land inside the
        // nested object and not on the accessory itself.
        writer.beginObject("accessory_transformation")
        transformationsWriter.accept(writer, accessoryTransformations)
        writer.endObject()
    }

    override val partIdKey: String
        get() = "accessory_id"
    override val locationIdKey: String
        get() = "location_id"
}
