/*
 * Builds the TypedContentValues rows that make a furniture usable locally: its furniture row, its
 * structure row, and the photo and model document rows that point at its geometry files. Each
 * builder fills every column explicitly, using null or fixed defaults for anything its inputs do
 * not supply, so a row always carries the same set of columns. FurnitureSource passes the same id
 * as both furniture id and structure id, and that shared id links all four rows.
 */
package app.sync.furniture

import app.database.tables.TypedContentValues
import app.documents.files.DocumentFiles
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Structure

object FurnitureRows {
    internal fun furnitureRow(
        furnitures_id: Long,
        structures_id: Long,
        name: String?,
        reference: String?,
        short_description: String?
    ): TypedContentValues {
        // The reference is written to both reference and internal_reference, structures_id becomes
        // structure_id, and price is 0.0 rather than null.
        val furnituresRow = TypedContentValues()
        furnituresRow.putLong("_id", furnitures_id)
        furnituresRow.putString(
            "reference",
            reference
        )
        furnituresRow.putString("internal_reference", reference)
        furnituresRow.putString("name", name)
        furnituresRow.putString("short_description", null)
        furnituresRow.putString("description", short_description)
        furnituresRow.putString("url", null)
        furnituresRow.putLong("comment_number", null)
        furnituresRow.putDouble("popularity", null)
        furnituresRow.putLong("structure_id", structures_id)
        furnituresRow.putLong("dressing_id", null)
        furnituresRow.putLong("theme_id", null)
        furnituresRow.putLong("assembly_id", null)
        furnituresRow.putLong("collection_id", null)
        furnituresRow.putDouble("price", 0.0)
        furnituresRow.putDouble("eco_tax", null)
        furnituresRow.putString("symbols", null)
        furnituresRow.putDouble("x", null)
        furnituresRow.putDouble("y", null)
        furnituresRow.putDouble("z", null)
        furnituresRow.putDouble("x_overall", null)
        furnituresRow.putDouble("y_overall", null)
        furnituresRow.putDouble("z_overall", null)
        furnituresRow.putDouble("left_excess", null)
        furnituresRow.putDouble("front_excess", null)
        furnituresRow.putDouble("up_excess", null)
        furnituresRow.putDouble("diameter", null)
        furnituresRow.putDouble("volume", null)
        furnituresRow.putDouble("weight", null)
        furnituresRow.putDouble("max_load", null)
        furnituresRow.putString("size", null)
        furnituresRow.putString("materials", null)
        furnituresRow.putString("colors", null)
        furnituresRow.putString("provider_name", null)
        furnituresRow.putString("family", null)
        furnituresRow.putString("subfamily", null)
        furnituresRow.putLong("parcel_count", null)
        furnituresRow.putDouble("parametric_depth_default", null)
        furnituresRow.putDouble("parametric_depth_max", null)
        furnituresRow.putDouble("parametric_depth_min", null)
        furnituresRow.putDouble("parametric_height_default", null)
        furnituresRow.putDouble("parametric_height_max", null)
        furnituresRow.putDouble("parametric_height_min", null)
        furnituresRow.putDouble("parametric_width_default", null)
        furnituresRow.putDouble("parametric_width_max", null)
        furnituresRow.putDouble("parametric_width_min", null)
        furnituresRow.putDouble("parametric_door_max_width", null)
        furnituresRow.putDouble("parametric_door_min_width", null)
        furnituresRow.putDouble("workspace_x", null)
        furnituresRow.putDouble("workspace_y", null)
        furnituresRow.putDouble("workspace_z", null)
        furnituresRow.putDouble("workspace_offset_x", null)
        furnituresRow.putDouble("workspace_offset_y", null)
        furnituresRow.putDouble("workspace_offset_z", null)
        furnituresRow.putLong("position", null)
        // Collision status is always the BOX server value.
        furnituresRow.putString(
            "collision_status",
            CollisionStatus.BOX.serverValue()
        )
        return furnituresRow
    }

    /**
     * Builds the photo document row of a furniture.
     *
     * @param structures_id furniture_ID
     * @param geometryId    geometry_ID
     */
    internal fun photoDocumentRow(
        structures_id: Long,
        geometryId: String?
    ): TypedContentValues {
        // internal_id and fileable_id both take the given id, with fileable_type set to furniture,
        // which ties the document to the furniture row of that id.
        val documentRow = TypedContentValues()
        documentRow.putLong("internal_id", structures_id)
        documentRow.putString("internal_type", InternalType.HOME_BY_ME.value())
        // The geometry id is placed in the thumbnail path by a string template, so a null
        // geometryId is written as the text null.
        documentRow.putString(
            "url",
            "https://geometries.example/data/geometries/$geometryId/Thumbnails/512.jpg"
        )
        // The size is a constant, the same for every photo row.
        documentRow.putLong("size", 25000L)
        documentRow.putLong("position", null)
        documentRow.putString("file_type", "photo")
        documentRow.putLong("fileable_id", structures_id)
        documentRow.putString("fileable_type", "furniture")
        // The local directory comes from DocumentFiles.cacheFileName, built from the same file
        // type, owner type and id that are written to this row.
        documentRow.putString(
            "directory",
            DocumentFiles.cacheFileName(
                "photo",
                "furniture",
                structures_id
            )
        )
        // The document starts as neither downloaded nor ignored and is stamped with the current
        // time in epoch milliseconds.
        documentRow.putBoolean("downloaded", false)
        documentRow.putBoolean("ignored", false)
        documentRow.putLong("last_modification", System.currentTimeMillis())
        return documentRow
    }

    internal fun cartRow(
        furnitures_id: Long,
        language_id: Long
    ): TypedContentValues {
        // Fills a structure row whose _id is the given furniture id. This matches the structure_id
        // that furnitureRow writes when both builders get the same id.
        val structuresRow = TypedContentValues()
        structuresRow.putLong("_id", furnitures_id)
        structuresRow.putString("name", null)
        structuresRow.putDouble("price", 0.0)
        // catalog_id takes language_id; FurnitureSource passes the id of the catalog returned by
        // findCatalog.
        structuresRow.putLong("catalog_id", language_id)
        structuresRow.putString("reference", null)
        structuresRow.putDouble("surface", null)
        // Shade opacity and rotation are both set to their DEACTIVATED server values.
        structuresRow.putString(
            "opacity_style",
            ShadeOpacityStyle.DEACTIVATED.serverValue()
        )
        structuresRow.putString(
            "rotation_style",
            ShadeRotationStyle.DEACTIVATED.serverValue()
        )
        structuresRow.putBoolean("is_room", false)
        // support and transformation are integer flags that Structure encodes from three booleans
        // each; the meaning of each position is defined by those helpers.
        structuresRow.putInteger(
            "support",
            Structure.dbSupportFlagFromBooleans(false, true, false)
        )
        structuresRow.putInteger(
            "transformation",
            Structure.dbTransformationFlagFromBooleans(true, false, true)
        )
        structuresRow.putBoolean("is_shelf", false)
        structuresRow.putBoolean("needs_shelf", false)
        return structuresRow
    }

    /**
     * Builds the model document row of a structure.
     *
     * @param structures_id structure_ID
     * @param geometryId    geometry_ID
     */
    internal fun modelDocumentRow(
        structures_id: Long,
        geometryId: String?
    ): TypedContentValues {
        // Mirrors photoDocumentRow, except that file_type is model, the owner is the structure row
        // of the given id, and the url and constant size refer to the geometry's model file.
        val documentRow = TypedContentValues()
        documentRow.putLong("internal_id", structures_id)
        documentRow.putString("internal_type", InternalType.HOME_BY_ME.value())
        // As in photoDocumentRow, a null geometryId becomes the text null in the url.
        documentRow.putString(
            "url",
            "https://geometries.example/data/geometries/$geometryId/BM3/Lod_1_std.BM3"
        )
        documentRow.putLong("size", 500000L)
        documentRow.putLong("position", null)
        documentRow.putString("file_type", "model")
        documentRow.putLong("fileable_id", structures_id)
        documentRow.putString("fileable_type", "structure")
        // Because the directory is built from model and structure, it differs from the photo
        // directory even though the id is the same.
        documentRow.putString(
            "directory",
            DocumentFiles.cacheFileName(
                "model",
                "structure",
                structures_id
            )
        )
        documentRow.putBoolean("downloaded", false)
        documentRow.putBoolean("ignored", false)
        documentRow.putLong("last_modification", System.currentTimeMillis())
        return documentRow
    }
}
