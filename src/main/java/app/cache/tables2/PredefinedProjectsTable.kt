/*
 * Manages the local predefined_projects cache table: it creates the table with a catalog_id index,
 * empties or drops it, stores server rows through PredefinedProjectsMapper, and reads one
 * project's _id and reference back as a price row.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.PriceActions
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class PredefinedProjectsTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : CacheTable(cacheManager, dataLayerType), PriceActions {
    override val tableName: String get() = "predefined_projects"

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        database.execSql("CREATE TABLE predefined_projects (_id INTEGER PRIMARY KEY,catalog_id INTEGER,reference TEXT )")
        database.execSql("CREATE INDEX predefined_projects_catalog_id_idx ON predefined_projects(catalog_id ASC)")
    }

    override fun prepareTable(drop: Boolean) {
        val db = database
        // Dropping discards the table; otherwise the existing table is kept and its rows are
        // deleted.
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", "predefined_projects", db)
        } else {
            db.delete("predefined_projects", null)
        }
    }

    /**
     * _id is the primary key, so the filter matches at most one row; only _id and reference are
     * read, so catalog_id never reaches the caller.
     */
    override fun loadPrice(id: Long): DbRow {
        val query = QueryBuilder(140, null)
        query.select("predefined_projects", false, "_id", "reference")
        query.from("predefined_projects")
        query.whereLongEqual("predefined_projects", "_id", id)
        // The two cursor types line up with the two selected columns, _id as LONG and reference as
        // STRING.
        return database.query(
            query.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING
        )
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        // Each server row maps to one single-row TableValues.
        return content.map(PredefinedProjectsMapper)
    }
}
