/*
 * Defines the SQLite table that links shades to shade categories. create() builds
 * shade_category_links and its index, sendCall maps each incoming row through
 * ShadeCategoryLinkValuesMapper, and prepareTable drops or empties the table.
 * ShadeCategoryTable.loadGroupItems reads these links back by shade_id.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.ShadeCategoryLinkIndexes
import app.data.cached.DataLayerManager
import app.common.Pair2
import app.database.tables.TableValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class ShadeCategoryLinkTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, null) {

    public override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    public override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(ShadeCategoryLinkValuesMapper)
    }


    public override fun create() {
        database.execSql("CREATE TABLE shade_category_links (" + "_id INTEGER PRIMARY KEY," + "shade_category_id INTEGER," + "shade_id INTEGER " +
                ")")
        // The index statement comes from ShadeCategoryLinkIndexes rather than being written inline
        // like the table.
        database.execSql(ShadeCategoryLinkIndexes.linkIndex)
    }

    /**
     * True drops the table, so create() must run again before inserts. False removes every row and
     * keeps the schema and the index.
     */
    override fun prepareTable(drop: Boolean) {
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.delete(tableName, null)
        }
    }

    override val tableName: String
        get() = "shade_category_links"
}
