/*
 * Turns each incoming dressing configuration record into one typed row for the
 * dressing_configuration table, and creates, empties or drops that table. sendCall works one
 * record at a time: the source "id" becomes _id, the two ids are read as nullable longs, and the
 * four flags are read as booleans. create builds the table with separate indexes on dressing_id
 * and zone_id. After prepareTable drops the table, create must run again before any row is
 * written.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.data.cached.DataLayerManager.DataLayerType
import app.common.Pair2
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * Handles read/write of data about the `dressing_configuration` table.
 */
internal class DressingConfigurationTable constructor(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {
    /**
     * Each input ValueMap yields exactly one TableValues holding one row, so the output Flowable
     * has as many items as the input.
     */
    override fun sendCall(
        call: ApiCall,
        content: io.reactivex.rxjava3.core.Flowable<ValueMap>
    ): io.reactivex.rxjava3.core.Flowable<TableValues> = content.map { configuration ->
        val row = TypedContentValues().apply {
            // The source key is "id" but the column is _id, which is the table's INTEGER PRIMARY
            // KEY.
            putLong("_id", configuration.getLongOrNull("id"))
            putLong(DRESSING_ID, configuration.getLongOrNull(DRESSING_ID))
            putLong(ZONE_ID, configuration.getLongOrNull(ZONE_ID))
            // The ids are read with getLongOrNull, but the flags are read with getBoolean, so each
            // flag always gets a boolean value.
            putBoolean(OVERRIDE, configuration.getBoolean(OVERRIDE))
            putBoolean(FILTERABLE, configuration.getBoolean(FILTERABLE))
            putBoolean(AUTO_APPLY_EVERYWHERE, configuration.getBoolean(AUTO_APPLY_EVERYWHERE))
            putBoolean(AUTO_ADD, configuration.getBoolean(AUTO_ADD))
        }
        // The single row is wrapped with tableName so that the writer knows which table receives
        // it.
        TableValues(tableName, ArrayList<TypedContentValues>(6).apply { add(row) })
    }

    /**
     * Column names here must match the keys written in sendCall, since both use the same companion
     * constants.
     */
    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY," +
                    "$DRESSING_ID INTEGER," +
                    "$ZONE_ID INTEGER," +
                    "$OVERRIDE BOOLEAN," +
                    "$FILTERABLE BOOLEAN," +
                    "$AUTO_APPLY_EVERYWHERE BOOLEAN," +
                    "$AUTO_ADD BOOLEAN )"
        )
        database.execSql(
            "CREATE INDEX ${tableName}_${DRESSING_ID}_idx ON $tableName($DRESSING_ID ASC)"
        )
        database.execSql(
            "CREATE INDEX ${tableName}_${ZONE_ID}_idx ON $tableName($ZONE_ID ASC)"
        )
    }

    /**
     * Passing true removes the table and its indexes. Passing false deletes every row and keeps
     * the schema.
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
        get() = "dressing_configuration"

    /**
     * Each constant is both the key read from the incoming ValueMap and the column name, so
     * renaming one changes both sides.
     */
    companion object {
        private const val DRESSING_ID = "dressing_id"
        private const val ZONE_ID = "zone_id"
        private const val OVERRIDE = "override"
        private const val FILTERABLE = "filterable"
        private const val AUTO_APPLY_EVERYWHERE = "auto_apply_everywhere"
        private const val AUTO_ADD = "auto_add"
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
