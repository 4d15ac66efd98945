/*
 * Maps each incoming record into one row of the dressing_shade_link table, which stores a dressing
 * id, a zone id and a shade id under the record's id. sendCall copies the source "id" to _id and
 * the three ids as nullable longs. create builds the table with a composite index on zone_id then
 * dressing_id, and a second index on shade_id. prepareTable either drops the table, after which
 * create is needed again, or deletes all of its rows.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * Handles read/write of data about the `dressing_shade_link` table.
 */
internal class DressingShadeLinkTable constructor(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {
    /**
     * Each input map gives one TableValues with a single row, and no input is skipped.
     */
    override fun sendCall(
        call: ApiCall,
        content: io.reactivex.rxjava3.core.Flowable<ValueMap>
    ): io.reactivex.rxjava3.core.Flowable<TableValues> = content.map { link ->
        val row = TypedContentValues().apply {
            // The source "id" becomes the INTEGER PRIMARY KEY _id. The other ids keep their own
            // names as columns.
            putLong("_id", link.getLongOrNull("id"))
            putLong(DRESSING_ID, link.getLongOrNull(DRESSING_ID))
            putLong(ZONE_ID, link.getLongOrNull(ZONE_ID))
            putLong(SHADE_ID, link.getLongOrNull(SHADE_ID))
        }
        TableValues(tableName, arrayListOf(row))
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY," +
                    "$DRESSING_ID INTEGER," +
                    "$ZONE_ID INTEGER," +
                    "$SHADE_ID INTEGER )"
        )
        // zone_id leads this composite index, so the index can serve filters on zone_id alone or
        // on zone_id with dressing_id. It does not serve filters on dressing_id alone.
        database.execSql(
            "CREATE INDEX ${tableName}_${ZONE_ID}${DRESSING_ID}_idx ON $tableName($ZONE_ID, $DRESSING_ID)"
        )
        database.execSql(
            "CREATE INDEX ${tableName}_${SHADE_ID}_idx ON $tableName($SHADE_ID ASC)"
        )
    }

    /**
     * true drops the table and its indexes. false runs a delete with no condition, which empties
     * the table and keeps its schema.
     */
    override fun prepareTable(dropTables: Boolean) {
        val database = database
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override val tableName: String
        get() = "dressing_shade_link"

    companion object {
        private const val DRESSING_ID = "dressing_id"
        private const val ZONE_ID = "zone_id"
        private const val SHADE_ID = "shade_id"
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
