/*
 * Turns one server category row into one insert for the categories table. It first looks up the
 * row's catalog through the DataLayerManager singleton to get its translationChoice. It then reads
 * name, short_name and url through a TranslatedRow built with that choice, and copies the other
 * fields from the raw row. The enum-backed text columns are normalized through their safeFromValue
 * and serverValue pairs.
 */
package app.cache.tables2

import app.common.ScalePolicy as PhotoStyle
import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import io.reactivex.rxjava3.functions.Function

object CategoryValuesMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val categoryValues = TypedContentValues()
        val contentValues = ArrayList<TypedContentValues>()

        val catalogId = row.getLongOrNull("catalog_id")
        // A missing catalog_id is rejected before the catalog lookup. The lookup then runs once
        // for every row, and the !! operators throw if the manager or the catalog is absent.
        if (catalogId == null) {
            throw IllegalArgumentException("Cannot ready catalog id !")
        }

        val catalog = DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId)!!
        val choice = catalog.translationChoice

        val category = CacheTable.TranslatedRow(choice, row)
        categoryValues.putLong("_id", row.getLongOrNull("id"))
        categoryValues.putLong(
                "parent_id",
                row.getLongOrNull("parent_id")
        )
        categoryValues.putString(
                "name",
                category.getStringOrNull("name")
        )
        // reference is stored as the row holds it, or as an empty string when missing.
        categoryValues.putString(
                "reference",
                row.getStringOrEmpty("reference")
        )
        // The four boolean flags default to false when the row lacks them.
        categoryValues.putBoolean(
                "has_furnitures",
                row.getBooleanOr("has_furnitures", false)
        )
        categoryValues.putBoolean(
                "has_captures",
                row.getBooleanOr("has_captures", false)
        )
        categoryValues.putBoolean(
                "has_predefined_projects",
                row.getBooleanOr("has_predefined_projects", false)
        )
        categoryValues.putBoolean(
                "main_category",
                row.getBooleanOr("main_category", false)
        )
        categoryValues.putLong(
                "catalog_id",
                row.getLongOrNull("catalog_id")
        )
        // The position column is filled from the row's position2 key, not from a position key.
        categoryValues.putLong(
                "position",
                row.getLongOrNull("position2")
        )
        categoryValues.putString(
                "short_name",
                category.getStringOrNull("short_name")
        )
        categoryValues.putString(
                "subtitle",
                row.getNonBlankString("subtitle")
        )
        // A missing photo_scale_policy defaults to the PARENT_POLICY server value. The text is
        // then parsed and written back through serverValue, so the stored string comes from the
        // enum rather than straight from the row.
        categoryValues.putString(
                "photo_style",
                PhotoStyle.safeFromValue(row.getStringOr(
                                "photo_scale_policy", PhotoStyle.PARENT_POLICY.serverValue())
                ).serverValue()
        )
        // The subtitle above and this value pass through getNonBlankString. Here the result then
        // goes through the enum lookup, so the column holds a serverValue result.
        categoryValues.putString(
                "parametric_entry_point",
                row.getNonBlankString("parametric_entry_point")
                        .let {
                            ParametricEntryPoint.safeFromValue(it).serverValue()
                        }
        )
        // A missing children_order becomes an empty string before the SortingOrder lookup, and the
        // stored text again comes from serverValue.
        categoryValues.putString(
                "children_order",
                SortingOrder.safeFromValue(row.getStringOrEmpty("children_order")).serverValue()
        )
        categoryValues.putString("url", category.getStringOrNull("url"))

        contentValues.add(categoryValues)
        return TableValues("categories", contentValues)
    }
}
