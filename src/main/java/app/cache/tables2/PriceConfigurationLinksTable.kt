/*
 * Caches links between a price configurable, identified by type and id, and a price configuration.
 * sendCall() turns each server record into at most one row, create() builds the table plus a
 * composite index on type then id, and updatePrices() reads the links back for a set of
 * configurables. The index column order fits the query in updatePrices(), which filters
 * price_configurable_type by equality and price_configurable_id by a list.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.cache.database.DatabaseCache
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache as CacheManager
import app.common.Pair2
import app.data.cached.DbRow
import app.catalog.view.action.PriceUpdateActions
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.enums.prices.ConfigurableType
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

class PriceConfigurationLinksTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType), PriceUpdateActions {
    override val tableName: String = "price_configuration_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun sendCall(call: ApiCall, content: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues> {
        return content.map { valueMap ->
            val values = TypedContentValues()
            val rows: MutableList<TypedContentValues> = ArrayList<TypedContentValues>()
            val type: ConfigurableType
            // A record whose price_configurable_type fails to parse yields an empty TableValues
            // for this table, so it is skipped without stopping the stream.
            type = try {
                ConfigurableType.safeFromValue(
                    valueMap.getNonBlankString("price_configurable_type")
                )
            } catch (ignored: IllegalArgumentException) {
                return@map TableValues(tableName, emptyList<TypedContentValues>())
            }
            values.putLong("_id", valueMap.getLongOrNull("id"))
            values.putLong("price_configurable_id", valueMap.getLongOrNull("price_configurable_id"))
            // The type is stored as serverValue() of the parsed enum, the same form that
            // updatePrices() compares against.
            values.putString("price_configurable_type", type.serverValue())
            values.putLong(
                "price_configuration_id",
                valueMap.getLongOrNull("price_configuration_id")
            )
            rows.add(values)
            TableValues(tableName, rows)
        }
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE price_configuration_links (_id INTEGER PRIMARY KEY,price_configurable_id INTEGER,price_configurable_type TEXT,price_configuration_id INTEGER )"
        )
        database.execSql(
            ("CREATE INDEX price_configuration_links_price_configurable_typeprice_configurable_id_idx ON price_configuration_links(" + "price_configurable_type,price_configurable_id)")
        )
    }

    override fun prepareTable(drop: Boolean) {
        val database: DatabaseImplementation = database
        if (drop) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            // Not dropping deletes the rows of the existing table instead of recreating it.
            database.delete(tableName, null)
        }
    }

    /**
     * Reads price_configurable_id and price_configuration_id pairs, ordered by _id ascending, for
     * the given configurables. Only the first entry's type is used, while every entry adds its id.
     * For example, entries (type A, 5) and (type B, 9) query type A with ids 5 and 9, so a row for
     * B and 9 is not returned.
     */
    override fun updatePrices(configurablesInfo: List<PriceConfigurable.PriceConfigurableInfo>): DbRow {
        val configurablesIds: MutableList<Long?> = ArrayList<Long?>()
        var mainType: String? = null
        for (info in configurablesInfo) {
            if (mainType == null) {
                mainType = info.type().serverValue()
            }
            configurablesIds.add(info.id())
        }
        val database: DatabaseImplementation = database
        val query = QueryBuilder(40, null)
        query.select(tableName, false, "price_configurable_id", "price_configuration_id")
        query.from(tableName)
        query.whereEqualTo(tableName, "price_configurable_type", mainType)
        query.whereIn(tableName, "price_configurable_id", configurablesIds)
        query.orderBy(tableName, "_id", QueryBuilder.SortOrder.ASC)
        // The two LONG types match the two selected columns in order.
        val rows = database.query(
            query.toString(),
            TypedCursor.DataType.LONG, TypedCursor.DataType.LONG
        )
        return rows
    }
}
