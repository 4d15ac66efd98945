/*
 * Clears cached data in one of two modes and then always resets the cache_state and TempRawData
 * tables. With clearAll, every cache type is either kept for the upgrade or prepared and closed,
 * and refresh_dates is pruned to match. Otherwise only the given table and its linked tables are
 * emptied. dropTables chooses between dropping tables and deleting their rows.
 */
package app.cache.database

import app.configuration.loading.PreferencesStore
import app.data.cached.DataLayerManager
import app.database.SQLInterface
import app.database.tables.QueryBuilder

/** Deletes old cache data.  */
internal class CacheResetAction(
    private val implementation: DatabaseCache,
    private val clearAll: Boolean,
    private val dropTables: Boolean,
    private val previousVersion: Int,
    private val table: DatabaseCache.CacheType?,
) : () -> Unit {
    override fun invoke() {
        if (clearAll) {
            val tablesToKeep: MutableList<String> = ArrayList()
            for (type in DatabaseCache.CacheType.values()) {
                // A cache is kept only when cached JSON is allowed for this dropTables value and
                // the larger of 96 and its schema version is at most previousVersion; for example,
                // schema 90 with previousVersion 100 gives 96 ≤ 100 and is kept, while schema 120
                // is not.
                val cache = implementation.getCache(type)
                // Tables kept on upgrade keep their refresh dates
                if (implementation.isCachedJsonAllowed(dropTables) &&
                    Math.max(
                        96,
                        cache.getSchemaVersion(),
                    ) <= previousVersion
                ) {
                    // A kept type must give a table alias, otherwise checkNotNull throws
                    // IllegalStateException and the reset stops before refresh_dates is touched.
                    val tableName: String = checkNotNull(cache.tableAlias) {
                        "$type specifies that it must be kept on upgrade, but did not give a table to keep"
                    }
                    tablesToKeep.add(tableName)
                } else {
                    cache.prepareTable(dropTables)
                    cache.closeDataLayer()
                }
            }
            // The condition built here is refresh_dates.table_name NOT IN(...) with the kept
            // names, so every other refresh date is deleted.
            if (tablesToKeep.isNotEmpty()) {
                val builder = StringBuilder(tablesToKeep.size * 3)
                builder.append("refresh_dates").append(".").append("table_name")
                builder.append(" NOT IN(")
                QueryBuilder.utils.appendValues(builder, tablesToKeep)
                implementation.implementation!!.delete("refresh_dates", builder.append(")").toString())
            } else if (dropTables && 96 > previousVersion) {
                // With nothing kept, the table itself is dropped only when dropTables is set and
                // previousVersion is below 96; otherwise all its rows are deleted.
                implementation.implementation!!.execSql("DROP TABLE IF EXISTS refresh_dates")
            } else {
                implementation.implementation!!.delete("refresh_dates", null)
            }
            if (!dropTables) {
                // The selected secondary user id is cleared only when tables are emptied rather
                // than dropped.
                val dataLayerManager: DataLayerManager = DataLayerManager.instance!!
                (dataLayerManager.getDataLayer(DataLayerManager.DataLayerType.PREFERENCES) as PreferencesStore).putString(
                    PreferencesStore.Key.SELECTED_SECONDARY_USER_ID,
                    null
                )
            }
        } else if (table != null) {
            val tableImplementation = implementation.getCache(table)
            tableImplementation.emptyTable()
            tableImplementation.closeDataLayer()
            // The emptied table and the first element of each linked pair are the names whose
            // refresh dates are deleted.
            val tables: MutableList<String> = mutableListOf(tableImplementation.tableName)
            for (linkedTable in tableImplementation.linkedTables) {
                tables.add(linkedTable.first)
            }
            implementation.implementation!!.delete("refresh_dates", QueryBuilder.utils.inClause("refresh_dates", "table_name", tables))
        }
        val database: SQLInterface = implementation.implementation!!
        // Clearing the shared copy makes updateCacheState skip its in-memory updates until
        // CurrentStateReader loads it again.
        CacheStateStore.cacheStateValues = null
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS cache_state")
        } else {
            database.delete("cache_state", null)
        }
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS TempRawData")
        } else {
            database.delete("TempRawData", null)
        }
    }
}
