/*
 * Owns the catalog_configurations cache table: create() defines its four columns, prepareTable()
 * either drops it or empties it, and sendCall() maps each incoming record through
 * CatalogConfigurationMapper into rows for it. The mapper writes to the same table and column
 * names, so a column change has to be made in both places.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.cache.database.DatabaseCache
import app.database.tables.TableValues
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache as CacheManager
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

class CatalogConfigurationsTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
    override val tableName: String = "catalog_configurations"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        return content.map(CatalogConfigurationMapper)
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE catalog_configurations (_id INTEGER PRIMARY KEY,catalog_id INTEGER,currency TEXT,cart_url TEXT )"
        )
    }

    /**
     * With drop true the table is removed, and IF EXISTS keeps a missing table from failing, so
     * create() must run before it is filled again; otherwise all rows are deleted and the schema
     * stays.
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
