/*
 * Manages the "langs" cache table: it creates the table, empties or drops it, and runs read
 * queries over it and over catalog_lang_links. loadSets returns id and code pairs for a set of
 * lang ids, while loadSet returns lang and fallback lang id pairs linked to one catalog. Incoming
 * API content is turned by sendCall into row values for the same table, one lang per TableValues.
 */
package app.cache.tables2

import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DbRow
import app.catalog.view.action.SetActions as SelectActions
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * Cache of the langs table.
 */
internal class LangCache constructor(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : SelectActions, CacheTable(cacheManager, dataLayerType) {
    override val tableName: String
        get() = "langs"

    /**
     * Columns match those written by sendCall: id, name and code, with name and code required.
     */
    override fun create() {
        database.execSql("CREATE TABLE $tableName (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "code TEXT NOT NULL " +
                ")")
    }

    /** Drops the table, or only deletes its rows. */
    override fun prepareTable(drop: Boolean) {
        // A drop removes the schema so create must run again, while a plain delete keeps it.
        val implementation = database
        if (drop) {
            implementation.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            implementation.delete(tableName, null)
        }
    }

    /**
     * No other tables are linked to this one.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = listOf()

    /**
     * The DataType order must follow the selected columns, giving a LONG id then a STRING code per
     * row.
     */
    override fun loadSets(langIds: Set<Long>): DbRow {
        val queryString = QueryBuilder(100, null).apply {
            select(
                tableName,
                true,
                "_id",
                "code"
            )
            from(tableName)
            whereIn(tableName, "_id", langIds)
        }
            .toString()
        return database.query(
            queryString,
            DataType.LONG,
            DataType.STRING
        )
    }

    /** Lang ids and fallback lang ids linked to the catalog. */
    override fun loadSet(catalogId: Long): DbRow {
        // Reads catalog_lang_links rather than the langs table, returning a LONG lang id and a
        // LONG fallback lang id per row.
        val queryString = QueryBuilder(100, null).apply {
            select(
                "catalog_lang_links",
                true,
                "lang_id",
                "fallback_lang_id"
            )
            from("catalog_lang_links")
            whereLongEqual("catalog_lang_links", "catalog_id", catalogId)
        }
            .toString()
        return database.query(
            queryString,
            DataType.LONG,
            DataType.LONG
        )
    }

    /**
     * Each incoming map becomes a single-row TableValues for "langs", with "id" from the API
     * stored as _id.
     */
    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        return content.map { lang ->
            val langRow = TypedContentValues()
            val langValues = ArrayList<TypedContentValues>()
            langRow.putLong("_id", lang.getLong("id"))
            langRow.putString("name", lang.getNonBlankString("name"))
            langRow.putString("code", lang.getNonBlankString("code"))
            langValues.add(langRow)
            TableValues("langs", langValues)
        }
    }
}
