/*
 * Turns one raw accessory record into a one-row TableValues for the "accessories" table. It first
 * looks up the record's catalog through DataLayerManager to get a translationChoice, then wraps
 * the record in CacheTable.TranslatedRow. Some columns are read through that wrapper (name,
 * description, price, ecotax, reference, config_choice, x/y/z, position, family), and the rest
 * come straight from the raw map. The object is an RxJava Function, which lets
 * AccessoryTable.sendCall pass it directly to Flowable.map. DataLayerManager.instance must be set
 * before apply runs, or the !! throws.
 */
package app.accessories

import app.data.cached.DataLayerManager
import app.cache.tables2.CacheTable
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.enums.typing.AccessoryClassifier
import io.reactivex.rxjava3.functions.Function

/**
 * Helper to map ValueMap to TableValues.
 */
object AccessoryMapper : Function<ValueMap, TableValues> {
    override fun apply(accessory: ValueMap): TableValues {
        val contentValues = TypedContentValues()
        val accessoryValues: MutableList<TypedContentValues> = arrayListOf()
        // catalog_id is required: if getLongOrNull yields null, mapping stops here with
        // IllegalArgumentException before any lookup, and inside a Flowable.map that ends the
        // stream with an error.
        val catalogId = accessory.getLongOrNull(COL_CATALOG_ID) ?: throw IllegalArgumentException(
            "Cannot ready catalog id !"
        )

        // The catalog is needed only for its translationChoice, which selects how the translated
        // columns below are read.
        val catalog = DataLayerManager
            .instance!!
            .catalogs
            .fetchCatalog(catalogId)

        val translationChoice = catalog.translationChoice
        // Columns read via `translation` go through this wrapper, while columns read via
        // `accessory` bypass it, so moving a column from one source to the other can change the
        // stored value.
        val translation = CacheTable.TranslatedRow(translationChoice, accessory)
        // The raw key "id" becomes the _id primary key, and !! makes a record without an id throw
        // NullPointerException.
        contentValues.putLong("_id", accessory.getLongOrNull("id")!!)
        contentValues.putString(COL_NAME, translation.getStringOrNull("name"))

        contentValues.putString(COL_DESCRIPTION, translation.getStringOrNull("description"))
        // Categories are pipe-delimited, and each segment is trimmed and rejoined, e.g. " a | b "
        // becomes "a|b" and "a||b" stays "a||b". A blank or missing value short-circuits the safe
        // calls and stores null.
        contentValues.putString(COL_CATEGORIES, accessory.getNonBlankString(COL_CATEGORIES)?.split('|')?.joinToString("|", transform = { it.trim() }))
        contentValues.putDouble(COL_PRICE, translation.getDouble("price"))
        contentValues.putDouble(COL_ECOTAX, translation.getDouble(COL_ECOTAX))
        contentValues.putLong(COL_CATALOG_ID, accessory.getLongOrNull(COL_CATALOG_ID))
        contentValues.putString(COL_REFERENCE, translation.getStringOrNull(COL_REFERENCE))
        contentValues.putString(COL_INTERNAL_REFERENCE, accessory.getNonBlankString(COL_INTERNAL_REFERENCE))
        // config_choice gets the same per-segment trim but is read through the translation.
        // AccessoryTable.closeParts later builds accessories_cc_search from this column.
        contentValues.putString(COL_CONFIG_CHOICE, translation.getStringOrNull(COL_CONFIG_CHOICE)?.split('|')?.joinToString("|", transform = { it.trim() }))
        contentValues.putDouble(COL_SURFACE, accessory.getDoubleOrNull(COL_SURFACE))
        // Source keys differ from column names: blackout_support feeds opacity_style and
        // shade_rotation feeds rotation_style, each defaulting to DEACTIVATED's server value when
        // absent.
        val rawOpacityStyle = accessory.getStringOr("blackout_support", ShadeOpacityStyle.DEACTIVATED.serverValue())
        val rawRotationStyle = accessory.getStringOr("shade_rotation", ShadeRotationStyle.DEACTIVATED.serverValue())
        // Round-tripping through safeFromValue then serverValue means the stored string is always
        // the server value of whichever constant safeFromValue returns, not the raw input.
        contentValues.putString(COL_OPACITY_STYLE, ShadeOpacityStyle.safeFromValue(rawOpacityStyle).serverValue())
        contentValues.putString(COL_ROTATION_STYLE, ShadeRotationStyle.safeFromValue(rawRotationStyle).serverValue())
        contentValues.putBoolean(COL_INCREMENTAL_ANCHOR_ID, accessory.getBoolean("incremental_anchor_id"))
        contentValues.putDouble("x", translation.getDoubleOrNull("x"))
        contentValues.putDouble("y", translation.getDoubleOrNull("y"))
        contentValues.putDouble("z", translation.getDoubleOrNull("z"))
        // Raw keys are spelled volumechecker_* while the columns are volume_checker_*, so both
        // spellings must be kept when renaming.
        contentValues.putDouble(COL_VOLUME_CHECKER_X, accessory.getDoubleOrNull("volumechecker_x"))
        contentValues.putDouble(COL_VOLUME_CHECKER_Y, accessory.getDoubleOrNull("volumechecker_y"))
        contentValues.putDouble(COL_VOLUME_CHECKER_Z, accessory.getDoubleOrNull("volumechecker_z"))
        contentValues.putDouble(COL_VOLUME_CHECKER_OFFSET_X, accessory.getDoubleOrNull("volumechecker_offset_x"))
        contentValues.putDouble(COL_VOLUME_CHECKER_OFFSET_Y, accessory.getDoubleOrNull("volumechecker_offset_y"))
        contentValues.putDouble(COL_VOLUME_CHECKER_OFFSET_Z, accessory.getDoubleOrNull("volumechecker_offset_z"))
        // Position is read with the non-null getDouble, unlike x/y/z, which use getDoubleOrNull
        // and may store null.
        contentValues.putDouble(COL_POSITION, translation.getDouble(COL_POSITION))
        contentValues.putString(COL_FAMILY, translation.getStringOrNull(COL_FAMILY)?.trim())
        contentValues.putString(COL_CLASSIFIER, AccessoryClassifier.toCleanValue(accessory.getNonBlankString(COL_CLASSIFIER)))
        contentValues.putBoolean(COL_IS_MODULAR, accessory.getBoolean(COL_IS_MODULAR))
        contentValues.putBoolean(COL_IS_EMPTY, accessory.getBoolean(COL_IS_EMPTY))
        // is_business_item defaults to true when absent, whereas is_modular and is_empty are read
        // with plain getBoolean.
        contentValues.putBoolean(COL_IS_BUSINESS, accessory.getBooleanOr("is_business_item", true))
        // The returned TableValues always holds exactly this one row.
        accessoryValues.add(contentValues)
        return TableValues("accessories", accessoryValues)
    }
}

/**
 * Wherever a COL_ constant is used both to read the record and to write the row, the raw key and
 * the column name are the same string.
 */
private const val COL_CATALOG_ID = "catalog_id"
private const val COL_INTERNAL_REFERENCE = "internal_reference"
private const val COL_NAME = "name"
private const val COL_DESCRIPTION = "description"
private const val COL_CATEGORIES = "categories"
private const val COL_PRICE = "price"
private const val COL_ECOTAX = "ecotax"
private const val COL_REFERENCE = "reference"
private const val COL_CONFIG_CHOICE = "config_choice"
private const val COL_IS_MODULAR = "is_modular"
private const val COL_CLASSIFIER = "classifier"
private const val COL_IS_EMPTY = "is_empty"
private const val COL_FAMILY = "family"
private const val COL_POSITION = "position"
private const val COL_SURFACE = "surface"
private const val COL_OPACITY_STYLE = "opacity_style"
private const val COL_ROTATION_STYLE = "rotation_style"
private const val COL_INCREMENTAL_ANCHOR_ID = "incremental_anchor_id"
private const val COL_IS_BUSINESS = "is_business"

private const val COL_VOLUME_CHECKER_X = "volume_checker_x"
private const val COL_VOLUME_CHECKER_Y = "volume_checker_y"
private const val COL_VOLUME_CHECKER_Z = "volume_checker_z"
private const val COL_VOLUME_CHECKER_OFFSET_X = "volume_checker_offset_x"
private const val COL_VOLUME_CHECKER_OFFSET_Y = "volume_checker_offset_y"
private const val COL_VOLUME_CHECKER_OFFSET_Z = "volume_checker_offset_z"
