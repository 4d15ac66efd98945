/*
 * Turns one server shade category row into one shade_categories insert. Like CategoryValuesMapper,
 * it rejects a row without catalog_id and fetches that catalog through the DataLayerManager
 * singleton for its translationChoice. It reads name and position through the resulting
 * TranslatedRow, while the ids, reference and photo style come from the raw row.
 */
package app.cache.tables2

import app.common.ScalePolicy as PhotoStyle
import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object ShadeCategoryValuesMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val contentValues = TypedContentValues()
        val catalogId = row.getLongOrNull("catalog_id")
        // The check runs before fetchCatalog, whose result the !! operator requires to be
        // non-null.
        if (catalogId == null) {
            throw IllegalArgumentException("Cannot ready catalog id !")
        }

        val catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!
        val choice = catalog.translationChoice

        val category = CacheTable.TranslatedRow(choice, row)

        val values = ArrayList<TypedContentValues>()
        contentValues.putLong("_id", row.getLong("id"))
        // catalog_id is read again with getLong after the null check above, and the column is
        // declared NOT NULL in ShadeCategoryTable.create().
        contentValues.putLong("catalog_id", row.getLong("catalog_id"))
        contentValues.putLong(
                "parent_id",
                row.getLongOrNull("parent_id")
        )
        contentValues.putString(
                "name",
                category.getStringOrNull("name")
        )
        contentValues.putString(
                "reference",
                row.getStringOrEmpty("reference")
        )
        // A missing photo_scale_policy falls back to the PARENT_POLICY server value before it is
        // normalized through safeFromValue and serverValue.
        contentValues.putString(
                "photo_style",
                PhotoStyle.safeFromValue(row.getStringOr(
                                "photo_scale_policy", PhotoStyle.PARENT_POLICY.serverValue())
                ).serverValue()
        )
        // position is the only numeric value read through the TranslatedRow, and it is written
        // with putDouble.
        contentValues.putDouble("position", category.getDouble("position"))

        values.add(contentValues)
        return TableValues("shade_categories", values)
    }
}
