/*
 * Stores shade categories in SQLite and answers the group queries of GroupSearchActions. create()
 * builds shade_categories with a parent_id index, sendCall maps server rows through
 * ShadeCategoryValuesMapper, and prepareTable drops or empties the table. searchGroups reads
 * categories from this table, while loadGroupItems reads the shade links that
 * ShadeCategoryLinkTable stores.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.ShadeCategoryIndexes
import app.catalog.view.action.GroupSearchActions
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.common.Pair2
import app.database.tables.TableValues
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.database.tables.QueryBuilder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/**
 * Local SQlite storage for shade categories
 */
class ShadeCategoryTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, dataLayerType), GroupSearchActions {

    public override val tableName: String
        get() = "shade_categories"

    public override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(ShadeCategoryValuesMapper)
    }


    public override fun create() {
        database.execSql("CREATE TABLE shade_categories (" + "_id INTEGER PRIMARY KEY," + "catalog_id INTEGER NOT NULL," + "parent_id INTEGER," + "name TEXT," + "reference TEXT," + "position INTEGER," + "photo_style TEXT " +
                ")")
        database.execSql(ShadeCategoryIndexes.parentIdIndex)
    }

    override fun prepareTable(drop: Boolean) {
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.delete(tableName, null)
        }
    }

    /**
     * Each non-null argument adds one where condition on _id, a reference list or parent_id. With
     * all three null the query has no condition and returns every shade category.
     */
    override fun searchGroups(id: Long?, references: List<String>?, parentId: Long?): DbRow {
        val query = QueryBuilder(100)
                .select("shade_categories", true)
                .from("shade_categories")
        id?.also { query.whereLongEqual("shade_categories", "_id", it) }
        references?.also { query.whereIn("shade_categories", "reference", it) }
        parentId?.also { query.whereLongEqual("shade_categories", "parent_id", it) }
        val sql: String = query.toString()
        // The seven types follow the column order of create(): _id, catalog_id, parent_id, name,
        // reference, position, photo_style.
        return database.query(sql, LONG, LONG, LONG, STRING, STRING, LONG, STRING)
    }

    /**
     * Returns a shade_id and shade_category_id pair for every link whose shade_id is in ids, so
     * one shade in several categories yields several rows.
     */
    override fun loadGroupItems(ids: Collection<Long>): DbRow {
        val query = QueryBuilder(100)
                .select("shade_category_links", true, "shade_id", "shade_category_id")
                .from("shade_category_links")
                .whereIn("shade_category_links", "shade_id", ids)
        return database.query(query.toString(),
                LONG, LONG
        )
    }
}
