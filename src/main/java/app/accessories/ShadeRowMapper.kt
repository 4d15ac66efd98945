/*
 * Turns one raw shade row into a single-row insert for the shades table. The row's catalog_id
 * loads its catalog, and that catalog's translationChoice wraps the row in a TranslatedRow. Name,
 * price, reference, description, unit, categories, position, family and config_choice are read
 * through that wrapper. Ids, internal_reference, surface, classifier and the business flag come
 * straight from the raw row. The object serves as the RxJava mapping function for incoming shade
 * rows.
 */
package app.accessories

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.cache.tables2.CacheTable.TranslatedRow
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.enums.typing.ShadeClassifier
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a shade row to the values of the shades table
 */
object ShadeRowMapper : Function<ValueMap, TableValues> {

    override fun apply(shade: ValueMap): TableValues {
        val shadeValues = TypedContentValues()
        val shadesList = ArrayList<TypedContentValues>()
        // A row without catalog_id is rejected. DataLayerManager must already hold an instance and
        // the catalog must be fetchable, or the !! operators throw a NullPointerException.
        val catalogId = shade.getLongOrNull("catalog_id") ?: throw IllegalArgumentException("Cannot ready catalog id !")
        val catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!
        val translatedValues = TranslatedRow(catalog.translationChoice, shade)

        shadeValues.putLong("_id", shade.getLongOrNull("id"))
        shadeValues.putString("name", translatedValues.getStringOrNull("name"))
        shadeValues.putDouble("price", translatedValues.getDouble("price"))
        shadeValues.putLong("catalog_id", shade.getLongOrNull("catalog_id"))
        shadeValues.putString("reference", translatedValues.getStringOrNull("reference"))
        shadeValues.putString("internal_reference", shade.getNonBlankString("internal_reference"))
        // Pipe-separated lists are normalised by trimming each item, so " red | blue " becomes
        // "red|blue"; a null value stays null.
        shadeValues.putString("config_choice", translatedValues.getStringOrNull("config_choice")?.split(
            '|'
        )?.joinToString(
            "|", transform = { it.trim() }))
        shadeValues.putString("description", translatedValues.getStringOrNull("description"))
        shadeValues.putDouble("surface", shade.getDoubleOrNull("surface"))
        shadeValues.putString("unit", translatedValues.getStringOrNull("unit"))
        shadeValues.putString("categories", translatedValues.getStringOrNull("categories")?.split(
            '|'
        )?.joinToString("|", transform = { it.trim() }))
        shadeValues.putDouble("position", translatedValues.getDouble("position"))
        shadeValues.putString("family", translatedValues.getStringOrNull("family")?.trim())
        shadeValues.putString("classifier", ShadeClassifier.toCleanValue(shade.getNonBlankString("classifier")))
        // When is_business_item is absent, the shade is stored with the default of true.
        shadeValues.putBoolean("is_business", shade.getBooleanOr("is_business_item", true))

        shadesList.add(shadeValues)
        return TableValues("shades", shadesList)
    }

}
