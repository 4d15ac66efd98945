/*
 * Defines the SQLite table that links categories to captures. create() builds
 * category_capture_links with an index on each id column, sendCall turns incoming rows into insert
 * values through CaptureLinkValuesMapper, and prepareTable drops or empties the table.
 * CategoryTable reads this table to compute a category's has_captures flag, so it must exist
 * before those queries run.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.data.cached.DataLayerManager
import app.common.Pair2
import app.database.tables.TableValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/**
 * Local SQlite storage for category capture links
 */

class CaptureLinkTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, null) {

    public override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    public override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map(CaptureLinkValuesMapper)
    }


    public override fun create() {
        database.execSql("CREATE TABLE category_capture_links (" + "_id INTEGER PRIMARY KEY," + "category_id INTEGER," + "capture_id INTEGER " +
                ")")
        // Each id column gets its own index because lookups filter by either category_id or
        // capture_id.
        database.execSql("CREATE INDEX category_capture_links_category_id_idx ON category_capture_links(category_id ASC)")
        database.execSql("CREATE INDEX category_capture_links_capture_id_idx ON category_capture_links(capture_id ASC)")
    }

    /**
     * True drops the table, so create() must run again before any insert. False deletes every row
     * and keeps the schema and both indexes.
     */
    override fun prepareTable(drop: Boolean) {
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.delete(tableName, null)
        }
    }

    override val tableName: String
        get() = "category_capture_links"
}
