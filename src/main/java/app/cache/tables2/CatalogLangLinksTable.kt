/*
 * Owns the catalog_lang_links cache table, which sendCall() fills through CatalogLangLinkMapper,
 * with create() and prepareTable() managing its schema and contents. The column names in create()
 * have to match the ones the mapper writes.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.cache.database.DatabaseCache
import app.database.tables.TableValues
import app.database.tables.ValueMap
import app.cache.tables.CatalogLangLinkIndexes
import app.cache.database.DatabaseCache as CacheManager
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

class CatalogLangLinksTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
    override val tableName: String = "catalog_lang_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        return content.map(CatalogLangLinkMapper)
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE catalog_lang_links (_id INTEGER PRIMARY KEY,catalog_id INTEGER,lang_id INTEGER,fallback_lang_id INTEGER )"
        )
        // The catalog_id index statement runs after CREATE TABLE because an index needs its table
        // to exist; dropping the table in prepareTable() removes the index too, so create()
        // restores both.
        database.execSql(CatalogLangLinkIndexes.catalogIdIndex)
    }

    override fun prepareTable(drop: Boolean) {
        val database: DatabaseImplementation = database
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }
}
