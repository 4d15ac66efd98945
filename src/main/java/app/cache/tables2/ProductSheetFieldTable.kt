/*
 * Caches product sheet field definitions per catalog. sendCall() validates each record's field
 * type and search type, looks up its catalog to build a TranslatedRow, and writes one row. Records
 * with an unknown type are dropped, while a missing catalog_id fails the stream. loadProducts()
 * reads the rows back, optionally narrowed by catalog and by field ids.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.cache.database.DatabaseCache
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache as CacheManager
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.catalog.view.action.ProductListActions
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog

class ProductSheetFieldTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType), ProductListActions {
    override val tableName: String = "product_sheet_field"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        // Both enum checks run before the catalog lookup, so a rejected record never reaches
        // DataLayerManager.
        return content.map { valueMap ->
            val fieldType: FieldType
            fieldType = try {
                FieldType.safeFromValue(valueMap.getStringOrEmpty("field_type"))
            } catch (ignored: IllegalArgumentException) {
                return@map TableValues(tableName, emptyList<TypedContentValues>())
            }
            val searchType: FieldSearchType
            searchType = try {
                FieldSearchType.safeFromValue(valueMap.getStringOrEmpty("search_type"))
            } catch (ignored: IllegalArgumentException) {
                return@map TableValues(tableName, emptyList<TypedContentValues>())
            }
            val values = TypedContentValues()
            val rows: MutableList<TypedContentValues> = ArrayList<TypedContentValues>()
            // Unlike a bad type, a missing catalog_id throws and ends the Flowable with an error;
            // a catalog that fetchCatalog() does not return fails the same way through !!.
            val catalogId = valueMap.getLongOrNull("catalog_id")
                ?: throw IllegalArgumentException("Cannot ready catalog id !")
            val catalog: Catalog = DataLayerManager.instance!!
                .getCatalogs().fetchCatalog(catalogId)!!
            val translatedItem: CacheTable.TranslatedRow = CacheTable.TranslatedRow(catalog.translationChoice, valueMap)
            values.putLong("_id", valueMap.getLongOrNull("id"))
            values.putLong("catalog_id", valueMap.getLongOrNull("catalog_id"))
            values.putString("type", fieldType.serverValue())
            // name, position, units and search_name are read through translatedItem, while the ids
            // and icon come straight from valueMap.
            values.putString("name", translatedItem.getString("name"))
            values.putDouble("position", translatedItem.getDouble("position"))
            values.putString("icon", valueMap.getNonBlankString("icon"))
            values.putString("units", translatedItem.getStringOrNull("units"))
            values.putString("search_type", searchType.serverValue())
            values.putString("search_name", translatedItem.getStringOrNull("search_name"))
            rows.add(values)
            TableValues(tableName, rows)
        }
    }

    /**
     * catalog_id, type, name, position and search_type are NOT NULL, so the database rejects an
     * insert of a row that lacks any of them.
     */
    override fun create() {
        database.execSql(
            "CREATE TABLE product_sheet_field (_id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,type TEXT NOT NULL,name TEXT NOT NULL,position INTEGER NOT NULL,icon TEXT,units TEXT,search_type TEXT NOT NULL,search_name TEXT )"
        )
    }

    override fun prepareTable(drop: Boolean) {
        val database: DatabaseImplementation = database
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    /**
     * Each filter is added only when given: a null catalogId skips the catalog condition and an
     * empty id collection skips the id condition, so loadProducts(null, emptyList()) returns every
     * row. With both, for example catalog 2 and ids {4, 6}, only fields 4 and 6 of catalog 2 come
     * back.
     */
    override fun loadProducts(catalogId: Long?, productSheetFieldIds: Collection<Long>): DbRow {
        val linksQuery = QueryBuilder(100, null)
        linksQuery.select(tableName, false)
        linksQuery.from(tableName)
        if (catalogId != null) {
            linksQuery.whereLongEqual(tableName, "catalog_id", catalogId)
        }
        if (!productSheetFieldIds.isEmpty()) {
            linksQuery.whereIn(tableName, "_id", productSheetFieldIds)
        }
        val database: DatabaseImplementation = database
        // The nine types line up, in order, with the nine columns declared in create().
        val links = database.query(
            linksQuery.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING
        )
        return links
    }
}
