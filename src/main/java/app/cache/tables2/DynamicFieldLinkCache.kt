/*
 * Caches dynamic field links in the dynamic_field_link table: rows that tie a fieldable record of
 * a given FieldableType to a product sheet field, with an optional text or numeric value. sendCall
 * turns each incoming server record into one row, or none when the type cannot be parsed. create
 * and prepareTable manage the table's schema and contents. loadFields reads back the links for a
 * set of fieldable ids, joined against product_sheet_field.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.DynamicFieldLinkIndexes
import app.catalog.view.action.FieldActions
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.BIG_DECIMAL
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.common.Pair2
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class DynamicFieldLinkCache(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) : CacheTable(cacheManager, dataLayerType), FieldActions {

    override val tableName: String get() {
        return "dynamic_field_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Each incoming map becomes its own TableValues holding at most one row, so one bad record
        // does not stop the rest of the stream.
        return content.map { dynamicFieldLink: ValueMap ->
            val fieldableType = try {
                FieldableType.safeFromValue(
                    dynamicFieldLink.getStringOrEmpty("fieldable_type")
                )
            } catch (illegalArgumentException: IllegalArgumentException) {
                return@map TableValues(
                    "dynamic_field_link",
                    emptyList<TypedContentValues>()
                )
            }
            val dynamicFieldLinkValues = TypedContentValues()
            val dynamicFieldLinkContentValues = arrayListOf<TypedContentValues>()
            // Only text_value and numeric_value are read through TranslatedRow with the current
            // catalog's translationChoice; ids and type come straight from the raw map. The
            // manager instance and findCatalog's result are both forced non-null, so either one
            // missing throws here.
            val translatedProductSheetField = TranslatedRow(
                DataLayerManager.instance!!.catalogs.findCatalog(false)!!
                    .translationChoice, dynamicFieldLink
            )
            dynamicFieldLinkValues.putLong("_id", dynamicFieldLink.getLongOrNull("id"))
            dynamicFieldLinkValues.putLong("fieldable_id", dynamicFieldLink.getLongOrNull("fieldable_id"))
            // The type is written back as its serverValue, the same form loadFields filters on.
            dynamicFieldLinkValues.putString("fieldable_type", fieldableType.serverValue())
            dynamicFieldLinkValues.putLong(
                "product_sheet_field_id",
                dynamicFieldLink.getLongOrNull("product_sheet_field_id")
            )
            dynamicFieldLinkValues.putString(
                "text_value",
                translatedProductSheetField.getStringOrNull("text_value")
            )
            dynamicFieldLinkValues.putDouble(
                "numeric_value",
                translatedProductSheetField.getDoubleOrNull("numeric_value")
            )
            dynamicFieldLinkContentValues.add(dynamicFieldLinkValues)
            TableValues("dynamic_field_link", dynamicFieldLinkContentValues)
        }
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE dynamic_field_link (_id INTEGER PRIMARY KEY," +
                "fieldable_id INTEGER NOT NULL," +
                "fieldable_type TEXT NOT NULL," +
                "product_sheet_field_id INTEGER NOT NULL," +
                "text_value TEXT," +
                "numeric_value REAL )"
        )
        // Runs after CREATE TABLE because the index is built on this table.
        database.execSql(DynamicFieldLinkIndexes.linkIndex)
    }

    override fun prepareTable(dropTable: Boolean) {
        val db = database
        // Dropping removes the schema as well, so create() has to run again before rows can be
        // written; the else branch keeps schema and indexes and only empties the table.
        if (dropTable) {
            db.execSql("DROP TABLE IF EXISTS " + "dynamic_field_link")
        } else {
            db.delete("dynamic_field_link", null)
        }
    }

    override fun loadFields(fieldableIds: Collection<Long>, fieldableType: FieldableType): DbRow {
        val builder = QueryBuilder(100, null)
        builder.select("dynamic_field_link", false)
        builder.from("dynamic_field_link")
        // Inner join: a link whose product_sheet_field_id has no product_sheet_field row is left
        // out of the result.
        builder.innerJoin(
            QueryBuilder.Join(
                "product_sheet_field",
                "_id",
                "dynamic_field_link",
                "product_sheet_field_id"
            )
        )
        builder.whereEqualTo("dynamic_field_link", "fieldable_type", fieldableType.serverValue())
        // For fieldableIds [3, 7] and a type T this keeps links with fieldable_type =
        // T.serverValue() and fieldable_id 3 or 7.
        builder.whereIn("dynamic_field_link", "fieldable_id", fieldableIds)
        // The six column types follow the column order of create(): _id, fieldable_id,
        // fieldable_type, product_sheet_field_id, text_value, numeric_value, with the REAL
        // numeric_value read back as BIG_DECIMAL.
        return database
            .query(
                builder.toString(),
                LONG,
                LONG,
                STRING,
                LONG,
                STRING,
                BIG_DECIMAL
            )
    }
}
