/*
 * Turns one furniture record from the server into cache rows: a single row for the furnitures
 * table and one category_links row per category id listed in the record. apply reads plain values
 * straight from the raw map and translatable ones through a TranslatedRow built with the
 * translation choice of the furniture's own catalog. It renames several server keys to local
 * column names and emits the two TableValues in order, furnitures first, then category_links.
 * Missing required keys or an unknown catalog make apply throw rather than emit partial data.
 */
package app.cache.tables2

import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Holds no state and works as an RxJava Function from one record to a Flowable of table rows, so
 * it fits a flatMap over a stream of records.
 */
object FurnitureRowMapper :
    Function<ValueMap, Flowable<TableValues>> {

    override fun apply(furniture: ValueMap): Flowable<TableValues> {
        // An unknown or empty collision_status falls back to CollisionStatus.BOX instead of
        // failing the record.
        val collisionStatus = try {
            CollisionStatus.safeFromValue(furniture.getStringOrEmpty("collision_status"))
        } catch (ignored: IllegalArgumentException) {
            CollisionStatus.BOX
        }
        // catalog_id is required: when it is absent this throws IllegalArgumentException, and a
        // catalog that fetchCatalog cannot find fails the non-null assertion.
        val translationChoice = DataLayerManager.instance!!.catalogs.fetchCatalog(
            furniture.getLongOrNull("catalog_id") ?: throw IllegalArgumentException("Cannot ready catalog id !")
        )!!.translationChoice
        val furnitureRow = CacheTable.TranslatedRow(translationChoice, furniture)
        val furnitureValueList = arrayListOf<TypedContentValues>()
        val categoryLinkValueList = arrayListOf<TypedContentValues>()
        val furnitureValues = TypedContentValues()
        // id is also required; it keys both the furnitures row and every category link built
        // below.
        val itemId = furniture.getLongOrNull("id")!!
        furnitureValues.putLong("_id", itemId)
        // reference, price, ecotax and position use the non-null getters, while most other fields
        // use the OrNull variants that let the column stay null.
        furnitureValues.putString("reference", furnitureRow.getString("reference"))
        furnitureValues.putString(
            "internal_reference",
            furniture.getStringOrEmpty("internal_reference")
        )
        furnitureValues.putString("name", furnitureRow.getStringOrNull("name"))
        furnitureValues.putString(
            "short_description",
            furnitureRow.getStringOrNull("short_description")
        )
        furnitureValues.putString("description", furnitureRow.getStringOrNull("description"))
        furnitureValues.putString("url", furnitureRow.getStringOrNull("url"))
        // Several server keys differ from the column names: comments_number becomes
        // comment_number, and further down accessorization_assembly_id, ecotax, color,
        // shade_category_id, idconfig_default, theme_config_target and buyable are stored as
        // assembly_id, eco_tax, colors, default_product_range, default_config_id, tct and buy.
        furnitureValues.putLong("comment_number", furniture.getLongOrNull("comments_number"))
        furnitureValues.putDouble("popularity", furniture.getDoubleOrNull("popularity"))
        furnitureValues.putLong("structure_id", furniture.getLongOrNull("structure_id"))
        furnitureValues.putLong("dressing_id", furniture.getLongOrNull("dressing_id"))
        furnitureValues.putLong("theme_id", furniture.getLongOrNull("theme_id"))
        furnitureValues.putLong("assembly_id", furniture.getLongOrNull("accessorization_assembly_id"))
        furnitureValues.putLong("collection_id", furniture.getLongOrNull("collection_id"))
        furnitureValues.putDouble("price", furnitureRow.getDouble("price"))
        furnitureValues.putDouble("eco_tax", furnitureRow.getDouble("ecotax"))
        furnitureValues.putString("symbols", furnitureRow.getStringOrNull("symbols"))
        furnitureValues.putDouble("x", furnitureRow.getDoubleOrNull("x"))
        furnitureValues.putDouble("y", furnitureRow.getDoubleOrNull("y"))
        furnitureValues.putDouble("z", furnitureRow.getDoubleOrNull("z"))
        furnitureValues.putDouble("x_overall", furnitureRow.getDoubleOrNull("x_overall"))
        furnitureValues.putDouble("y_overall", furnitureRow.getDoubleOrNull("y_overall"))
        furnitureValues.putDouble("z_overall", furnitureRow.getDoubleOrNull("z_overall"))
        furnitureValues.putDouble("left_excess", furnitureRow.getDoubleOrNull("left_excess"))
        furnitureValues.putDouble("front_excess", furnitureRow.getDoubleOrNull("front_excess"))
        furnitureValues.putDouble("up_excess", furnitureRow.getDoubleOrNull("up_excess"))
        furnitureValues.putDouble("diameter", furnitureRow.getDoubleOrNull("diameter"))
        furnitureValues.putDouble("volume", furnitureRow.getDoubleOrNull("volume"))
        furnitureValues.putDouble("weight", furnitureRow.getDoubleOrNull("weight"))
        furnitureValues.putDouble("max_load", furnitureRow.getDoubleOrNull("max_load"))
        furnitureValues.putString("size", furnitureRow.getStringOrNull("size"))
        furnitureValues.putString("materials", furnitureRow.getStringOrNull("materials"))
        furnitureValues.putString("colors", furnitureRow.getStringOrNull("color"))
        furnitureValues.putString("provider_name", furnitureRow.getStringOrNull("provider_name"))
        // family and subfamily are trimmed, so " Chairs " is stored as "Chairs"; a null value
        // stays null.
        furnitureValues.putString("family", furnitureRow.getStringOrNull("family")?.trim())
        furnitureValues.putString("subfamily", furnitureRow.getStringOrNull("subfamily")?.trim())
        furnitureValues.putLong("parcel_count", furniture.getLongOrNull("parcel_count"))
        // The parametric and workspace values come from the raw map, not from the translated row.
        furnitureValues.putDouble(
            "parametric_depth_default",
            furniture.getDoubleOrNull("parametric_depth_default")
        )
        furnitureValues.putDouble(
            "parametric_depth_max",
            furniture.getDoubleOrNull("parametric_depth_max")
        )
        furnitureValues.putDouble(
            "parametric_depth_min",
            furniture.getDoubleOrNull("parametric_depth_min")
        )
        furnitureValues.putDouble(
            "parametric_height_default",
            furniture.getDoubleOrNull("parametric_height_default")
        )
        furnitureValues.putDouble(
            "parametric_height_max",
            furniture.getDoubleOrNull("parametric_height_max")
        )
        furnitureValues.putDouble(
            "parametric_height_min",
            furniture.getDoubleOrNull("parametric_height_min")
        )
        furnitureValues.putDouble(
            "parametric_width_default",
            furniture.getDoubleOrNull("parametric_width_default")
        )
        furnitureValues.putDouble(
            "parametric_width_max",
            furniture.getDoubleOrNull("parametric_width_max")
        )
        furnitureValues.putDouble(
            "parametric_width_min",
            furniture.getDoubleOrNull("parametric_width_min")
        )
        furnitureValues.putDouble(
            "parametric_door_max_width",
            furniture.getDoubleOrNull("parametric_door_max_width")
        )
        furnitureValues.putDouble(
            "parametric_door_min_width",
            furniture.getDoubleOrNull("parametric_door_min_width")
        )
        furnitureValues.putDouble("workspace_x", furniture.getDoubleOrNull("workspace_x"))
        furnitureValues.putDouble("workspace_y", furniture.getDoubleOrNull("workspace_y"))
        furnitureValues.putDouble("workspace_z", furniture.getDoubleOrNull("workspace_z"))
        furnitureValues.putDouble(
            "workspace_offset_x",
            furniture.getDoubleOrNull("workspace_offset_x")
        )
        furnitureValues.putDouble(
            "workspace_offset_y",
            furniture.getDoubleOrNull("workspace_offset_y")
        )
        furnitureValues.putDouble(
            "workspace_offset_z",
            furniture.getDoubleOrNull("workspace_offset_z")
        )
        furnitureValues.putDouble("position", furnitureRow.getDouble("position"))
        // Stores the parsed status, or the BOX fallback, in its server form.
        furnitureValues.putString("collision_status", collisionStatus.serverValue())
        furnitureValues.putLong(
            "default_product_range",
            furniture.getLongOrNull("shade_category_id")
        )
        furnitureValues.putLong("catalog_id", furniture.getLong("catalog_id"))
        furnitureValues.putBoolean(
            "override_accessories_location_renaming",
            furniture.getBoolean("override_accessories_location_renaming")
        )
        furnitureValues.putBoolean(
            "override_accessories_zone__renaming",
            furniture.getBoolean("override_accessories_zone_renaming")
        )
        furnitureValues.putLong(
            "predefined_project_id",
            furniture.getLongOrNull("predefined_project_id")
        )
        // Unlike collision_status, a classifier that getNonBlankString or safeFromValue rejects is
        // not caught here, so its exception propagates out of apply and fails the whole record.
        furnitureValues.putString(
            "classifier",
            FurnitureClassifier.safeFromValue(furniture.getNonBlankString("classifier")).serverValue
        )
        // display_themes defaults to true when the record does not carry it.
        furnitureValues.putBoolean(
            "display_themes",
            furniture.getBooleanOr("display_themes", true)
        )
        furnitureValues.putBoolean("is_modular", furniture.getBoolean("is_modular"))
        furnitureValues.putString(
            "default_config_id",
            furnitureRow.getStringOrNull("idconfig_default")
        )
        // Each '|' separated target is trimmed
        val modulableBuyableProperty: String? = furnitureRow.getStringOrNull("theme_config_target")
            ?.split('|')?.joinToString("|", transform = { it.trim() })
        // For theme_config_target " a | b|c " this stores "a|b|c"; empty segments survive, so
        // "a||b" stays "a||b", and a null value stays null.
        furnitureValues.putString("tct", modulableBuyableProperty)
        furnitureValues.putBoolean("buy", furniture.getBoolean("buyable"))
        furnitureValueList.add(furnitureValues)
        // A missing categories array yields no links, but the category_links TableValues is still
        // emitted, just empty; a category listed twice produces two identical link rows.
        for (catId in furniture.getArrayOrNull("categories") ?: emptyList()) {
            val categoryLinkValues = TypedContentValues()
            categoryLinkValues.putLong("furniture_id", itemId)
            categoryLinkValues.putLong("category_id", catId.toLong())
            categoryLinkValueList.add(categoryLinkValues)
        }
        // fromArray emits furnitures before category_links, so a consumer writing in arrival order
        // inserts the furniture row before its links.
        return Flowable.fromArray(
            TableValues("furnitures", furnitureValueList),
            TableValues("category_links", categoryLinkValueList)
        )
    }
}
