/*
 * Owns the server_captures cache table: sendCall() fills it through ServerCaptureMapper, create()
 * builds it with a catalog_id index, and searchProducts() reads captures back, optionally
 * restricted to categories through category_capture_links. The query always ends with one extra
 * column after the table's own, holding either the link's category_id or -1.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.cache.database.DatabaseCache
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache as CacheManager
import app.common.Pair2
import app.data.cached.DbRow
import app.catalog.view.action.ProductSearchActions
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

class ServerCapturesTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType), ProductSearchActions {
    override val tableName: String = "server_captures"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun searchProducts(
        catalogId: Long?,
        categoryIds: Set<Long>?,
        sorting: SortingOrder?,
    ): DbRow {
        val queryBuilder = QueryBuilder(140, null)
        queryBuilder.select(tableName, false)
        // The literal -1 keeps the column count the same with or without categories, so the fixed
        // type list below fits both shapes.
        if (categoryIds != null) {
            queryBuilder.select("category_capture_links", false, "category_id")
        } else {
            queryBuilder.selectLiteral(-1L, false)
        }
        queryBuilder.from(tableName)
        if (categoryIds != null) {
            // The inner join on category_capture_links.capture_id equal to _id, narrowed to
            // categoryIds, keeps only captures linked to one of those categories. For example,
            // categoryIds {3, 7} returns captures linked to 3 or 7, with that category_id in the
            // last column.
            val join = QueryBuilder.Join(
                "category_capture_links", "capture_id", tableName, "_id"
            )
            join.addIn("category_capture_links", "category_id", categoryIds)
            queryBuilder.innerJoin(join)
        }
        if (catalogId != null) {
            queryBuilder.whereLongEqual(tableName, "_id", catalogId)
        }
        // Sort orders are matched by their ordinal in SortingOrder
        when (sorting?.ordinal) {
            // A null sorting or an unlisted ordinal takes the else branch, name ascending, which
            // gives the same order as ordinal 4.
            1 -> queryBuilder.orderBy(tableName, "position", QueryBuilder.SortOrder.ASC)
            4 -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
            5 -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.DESC)
            else -> queryBuilder.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
        }
        val database: DatabaseImplementation = database
        // The fifteen types follow the fourteen columns of create() in order, then the trailing
        // category_id or -1 column.
        return database.query(
            queryBuilder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.BIG_DECIMAL,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG
        )
    }

    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        return content.map(ServerCaptureMapper)
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE server_captures (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,catalog_id INTEGER,focal_length REAL,sensor_height REAL,position_x REAL,position_y REAL,position_z REAL,rotation_w REAL,rotation_x REAL,rotation_y REAL,rotation_z REAL,position REAL )"
        )
        database.execSql("CREATE INDEX server_captures_catalog_id_idx ON server_captures(catalog_id ASC)")
    }

    /**
     * Passing drop true removes the table and its catalog_id index, so create() has to run before
     * the next insert; false only clears the rows.
     */
    override fun prepareTable(drop: Boolean) {
        val database: DatabaseImplementation = database
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }
}
